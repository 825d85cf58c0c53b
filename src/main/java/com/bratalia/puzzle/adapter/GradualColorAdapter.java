/*
 * Lists two-color gradient swatches built from each GradualColorEntity's start and end colors, one
 * card per entry. Each bind builds a fresh rounded GradientDrawable as the row image's background,
 * and a tap logs an event through UMPostUtils and passes the entity to
 * CollageMakerlActivity.setGradualBackground. No selection is tracked, so nothing is rebound after
 * a tap.
 */
package com.bratalia.puzzle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.bratalia.puzzle.bean.puzzle.GradualColorEntity;

import java.util.List;

public class GradualColorAdapter extends RecyclerView.Adapter<GradualColorAdapter.ViewHolder> {
    public Context context;
    public List<GradualColorEntity> gradualColors;

    public GradualColorAdapter(Context context, List<GradualColorEntity> gradualColors) {
        this.context = context;
        this.gradualColors = gradualColors;
    }

    @NonNull
    @Override
    public GradualColorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return gradualColors.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull GradualColorAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Order matters: the start color lands in the top-left corner and the end color in the
        // bottom-right once the TL_BR orientation below is applied.
        int[] gradientColors = {gradualColors.get(position).getColorStart(), gradualColors.get(position).getColorEnd()};
        int gradientType = GradientDrawable.LINEAR_GRADIENT;
        // Building a new drawable on every bind means no two rows share one mutable
        // GradientDrawable, so changing one row's colors cannot alter another row.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(gradientType);
        float roundRadius = 20;
        // The radius is in pixels, so a rounding of 20 looks smaller on higher-density screens.
        gradientDrawable.setCornerRadius(roundRadius);
        holder.colorImage.setBackground(gradientDrawable);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same event key as the solid color picker, sent before the gradient is applied;
                // the context must be a CollageMakerlActivity for the cast to succeed.
                UMPostUtils.INSTANCE.onEvent(context, "pintu_bg_color_click");
                ((CollageMakerlActivity) context).setGradualBackground(gradualColors.get(position));
            }
        });
    }

    @NonNull
    public GradualColorAdapter.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gradual_color_row, parent, false);
        GradualColorAdapter.ViewHolder holder = new GradualColorAdapter.ViewHolder(view);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorImage;
        public CardView layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.gradual_color_layout);
            colorImage = itemView.findViewById(R.id.gradualColorImg);
        }

    }
}
