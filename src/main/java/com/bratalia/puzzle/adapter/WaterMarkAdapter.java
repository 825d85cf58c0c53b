/*
 * Lists watermark drawable resource ids as thumbnails with a marker on the selected row, and that
 * marker uses an edit-style drawable when the selected row is the second entry. A tap stores the
 * position, passes the resource id and index to CollageMakerlActivity.selectWatermark, and rebinds
 * all rows so both the marker's visibility and its drawable are recomputed.
 */
package com.bratalia.puzzle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.activity.CollageMakerlActivity;

import java.util.List;

public class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkAdapter.ViewHolder> {

    public Context context;
    public List<Integer> watermarks;
    /**
     * Starting at 0 marks the first watermark as chosen before any tap.
     */
    public int selectedIndex = 0;

    public WaterMarkAdapter(Context context, List<Integer> watermarks) {
        this.context = context;
        this.watermarks = watermarks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return watermarks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.watermarkImage.setImageResource(watermarks.get(position));
        // the second entry uses an edit marker when it is selected
        if (selectedIndex == 1 && position == 1) {
            holder.selectedView.setBackgroundResource(R.drawable.ic_select_edit);
        } else {
            // Resetting to the plain marker on every other bind undoes the edit marker a recycled
            // holder may carry from row 1. Example: tapping row 1 shows ic_select_edit there;
            // tapping row 3 next rebinds row 1 with select and hides it, while row 3 shows select.
            holder.selectedView.setBackgroundResource(R.drawable.select);
        }
        if (position == selectedIndex) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                ((CollageMakerlActivity) context).selectWatermark(watermarks.get(selectedIndex), selectedIndex);
                // Rebinding every row is what moves the marker off the old selection and swaps row
                // 1's marker between its two drawables.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weater_mark, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView watermarkImage;
        public CardView layout;
        public View selectedView;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.weatermark_layout);
            watermarkImage = itemView.findViewById(R.id.weatermarkImg);
            selectedView = itemView.findViewById(R.id.selectedView);
        }

    }
}
