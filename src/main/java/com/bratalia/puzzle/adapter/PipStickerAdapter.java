/*
 * Lists sticker image names for the picture-in-picture screen, loading each from the assets
 * stickers folder with Glide and passing the tapped name to PIPActivity.addSticker. It keeps no
 * selection state, and the context must be a PIPActivity for the click cast to succeed.
 */
package com.bratalia.puzzle.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.activity.PIPActivity;

public class PipStickerAdapter extends RecyclerView.Adapter<PipStickerAdapter.ViewHolder> {

    public Context context;
    public String[] stickers;

    public PipStickerAdapter(Context context, String[] stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String stickerName = stickers[position];
        Log.e("path", stickerName);
        // Glide is tied to the adapter's context rather than to the row's view, so pending loads
        // follow that context's lifecycle.
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/stickers/" + stickerName))
                .into(holder.stickerImage);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PIPActivity) context).addSticker(stickerName);
            }
        });
    }

    @NonNull
    public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_row_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;
        public LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder looks up emoji_layout and emogies in sticker_row_item, the same layout
            // StickerAdapter uses.
            layout = itemView.findViewById(R.id.emoji_layout);
            stickerImage = itemView.findViewById(R.id.emogies);
        }
    }
}
