/*
 * Shows one row per BgEntity in a RecyclerView, drawing each entry's image resource over a card
 * tinted with its color and marking the single selected row. Tapping a row records it in
 * selectedIndex, hands the entity and its position to CollageMakerlActivity.selectBackground, then
 * rebinds every row so the marker moves. The context passed in must be a CollageMakerlActivity,
 * since the click handler casts it.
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
import com.bratalia.puzzle.bean.puzzle.BgEntity;

import java.util.List;

public class BgImgAdapter extends RecyclerView.Adapter<BgImgAdapter.ViewHolder> {
    public Context context;
    public List<BgEntity> bgItems;
    /**
     * Index of the row whose selectedView is shown; starting at 0 marks the first entry as chosen
     * before any tap, and only a click changes it.
     */
    public int selectedIndex = 0;

    public BgImgAdapter(Context context, List<BgEntity> bgItems) {
        this.context = context;
        this.bgItems = bgItems;
    }

    @NonNull
    @Override
    public BgImgAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return bgItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BgImgAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.bgImage.setImageResource(bgItems.get(position).getRid());
        // Both branches are needed because holders are recycled: a view that showed the marker for
        // an earlier row must be hidden again here.
        if (position == selectedIndex) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.layout.setBackgroundColor(bgItems.get(position).getColor());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                ((CollageMakerlActivity) context).selectBackground(bgItems.get(selectedIndex), position);
                // Rebinding every row, not only the tapped one, is what hides the marker on the
                // previously selected row.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    public BgImgAdapter.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_row, parent, false);
        BgImgAdapter.ViewHolder holder = new BgImgAdapter.ViewHolder(view);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView bgImage;
        public View selectedView;
        public CardView layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.bg_layout);
            bgImage = itemView.findViewById(R.id.bgImg);
            selectedView = itemView.findViewById(R.id.selectedView);
        }

    }
}
