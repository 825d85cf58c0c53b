/*
 * Lists color swatches from an array of color strings, one card per entry. A tap logs an event
 * through UMPostUtils and passes the parsed color to CollageMakerlActivity.setBgColor. Unlike the
 * background and filter pickers it keeps no selection state, so no row shows a chosen marker.
 */
package com.bratalia.puzzle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dotools.umlibrary.UMPostUtils;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.activity.CollageMakerlActivity;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    public Context context;
    /**
     * Each string must be in a format Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
     * anything else throws IllegalArgumentException as soon as the row is bound.
     */
    public String[] colors;

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @NonNull
    @Override
    public ColorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String  color = colors[position];
        // Parsing turns, for example, "#FF0000" into the int 0xFFFF0000, with alpha set to opaque
        // when only six hex digits are given.
        holder.colorImage.setBackgroundColor(Color.parseColor(color));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event key is sent before the color is applied, and the cast that follows
                // requires the context to be a CollageMakerlActivity.
                UMPostUtils.INSTANCE.onEvent(context, "pintu_bg_color_click");
                ((CollageMakerlActivity) context).setBgColor(Color.parseColor(color));
            }
        });
    }

    @NonNull
    public ColorAdapter.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_row, parent, false);
        ColorAdapter.ViewHolder holder = new ColorAdapter.ViewHolder(view);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorImage;
        public CardView layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.color_layout);
            colorImage = itemView.findViewById(R.id.colorImg);
        }

    }
}
