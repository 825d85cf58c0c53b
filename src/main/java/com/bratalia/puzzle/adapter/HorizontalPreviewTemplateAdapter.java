/*
 * Shows a horizontal strip of TemplateItem previews loaded from the APK's assets with Glide,
 * highlighting items whose own selected flag is set. Selection lives in the TemplateItem objects
 * rather than in the adapter; the adapter never changes those flags itself and only reports taps
 * through OnTemplateClickListener. A constructor flag picks between the template and PIP row
 * layouts.
 */
package com.bratalia.puzzle.adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;

import java.util.ArrayList;

public class HorizontalPreviewTemplateAdapter extends RecyclerView.Adapter<HorizontalPreviewTemplateAdapter.PreviewTemplateViewHolder> {
    public ArrayList<TemplateItem> templates;
    public OnTemplateClickListener listener;
    /**
     * Its length, 9, is how many leading characters are cut from each preview path, whatever those
     * characters actually are.
     */
    public String assetPrefix = "assets://";
    /**
     * True inflates item_preview_template_hor, false inflates item_preview_pip_hor; both layouts
     * must contain imageView and selectedView for the holder to bind.
     */
    public boolean useTemplateLayout;

    public HorizontalPreviewTemplateAdapter(ArrayList<TemplateItem> templates, OnTemplateClickListener listener,
                                            boolean useTemplateLayout) {
        this.templates = templates;
        this.listener = listener;
        this.useTemplateLayout = useTemplateLayout;
    }

    public interface OnTemplateClickListener {
        void onTemplateSelected(TemplateItem item);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(PreviewTemplateViewHolder templateViewHolder, @SuppressLint("RecyclerView")
            int position) {
        // previews are stored as "assets://..." and loaded from the APK's asset folder
        String assetPath = templates.get(position).getPreview().substring(assetPrefix.length());
        Uri uri = Uri.parse("file:///android_asset/" + assetPath);

        Glide.with(templateViewHolder.image.getContext())
                .load(uri)
                .into(templateViewHolder.image);

        if (templates.get(position).isSelected()) {
            templateViewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the layout, unlike the GONE used by the other
            // adapters in this package.
            templateViewHolder.selectedView.setVisibility(View.INVISIBLE);
        }
        templateViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on a preview are ignored.
                if (listener != null) {
                    listener.onTemplateSelected(templates.get(position));
                }
            }
        });
    }

    @Override
    public PreviewTemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (useTemplateLayout) {
            return new PreviewTemplateViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preview_template_hor, viewGroup,
                            false));
        } else {
            return new PreviewTemplateViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preview_pip_hor, viewGroup,
                            false));

        }
    }

    public static class PreviewTemplateViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View selectedView;

        public PreviewTemplateViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            selectedView = itemView.findViewById(R.id.selectedView);
        }
    }
}
