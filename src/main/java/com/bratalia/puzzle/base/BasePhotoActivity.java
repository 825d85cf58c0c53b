package com.bratalia.puzzle.base;

import androidx.appcompat.app.AppCompatActivity;

import com.bratalia.puzzle.view.img.MyPhotoView;

/**
 * Base of the photo editors: hosts the sticker layer's callbacks and the output scale.
 */
public abstract class BasePhotoActivity extends AppCompatActivity implements MyPhotoView.OnDoubleClickListener {
    /**
     * Output scale of the editing layers: the saved image is the layout's size times scale. Each
     * editor sets it when it lays out a template.
     */
    public float scale = 1;
}
