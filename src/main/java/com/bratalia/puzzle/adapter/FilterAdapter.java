/*
 * Lists FilterEntity previews, each a FilterItemView showing the entry's image with its color
 * matrix applied, its name, and a marker on the selected row. A tap stores the position in
 * selectedIndex, sends the entity to applyFilter on whichever activity hosts the list, and rebinds
 * all rows so the marker follows. The same adapter serves both CollageMakerlActivity and
 * PIPActivity, chosen at click time by the context's type.
 */
package com.bratalia.puzzle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.activity.CollageMakerlActivity;
import com.bratalia.puzzle.activity.PIPActivity;
import com.bratalia.puzzle.bean.puzzle.FilterEntity;
import com.bratalia.puzzle.view.img.FilterItemView;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public Context context;
    public List<FilterEntity> filters;
    /**
     * Starts at 0, so the unfiltered first entry is marked as chosen until the user taps another
     * row.
     */
    public int selectedIndex = 0;

    public FilterAdapter(Context context, List<FilterEntity> filters) {
        this.context = context;
        this.filters = filters;
    }

    @NonNull
    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.filterImage.setImageRid(filters.get(position).getImgRid());
        // the first entry is the unfiltered original
        if (holder.getBindingAdapterPosition() != 0) {
            // Every other row previews its own matrix; passing null on row 0 clears any matrix a
            // recycled holder kept from a filtered row, so row 0's own matrix is not used for its
            // preview.
            holder.filterImage.setColorMatrix(filters.get(position).getColormatrix());
        } else {
            holder.filterImage.setColorMatrix(null);
        }

        if (position == selectedIndex) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.filterText.setText(filters.get(position).getName());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                // Any context that is not a CollageMakerlActivity is cast to PIPActivity, so
                // hosting this adapter in another context throws ClassCastException on the first
                // tap.
                if (context instanceof CollageMakerlActivity) {
                    ((CollageMakerlActivity) context).applyFilter(filters.get(position));
                } else {
                    ((PIPActivity) context).applyFilter(filters.get(position));
                }
                // Rebinding all rows hides the marker on the old selection and shows it on the new
                // one.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    public FilterAdapter.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        FilterAdapter.ViewHolder holder = new FilterAdapter.ViewHolder(view);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public FilterItemView filterImage;
        public TextView filterText;
        public View selectedView;
        public CardView layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.filter_layout);
            filterImage = itemView.findViewById(R.id.filterImg);
            filterText = itemView.findViewById(R.id.filter_text);
            selectedView = itemView.findViewById(R.id.selectedView);
        }

    }
}
