/*
 * Builds the filter matrices from two helpers. tint scales each channel and adds an offset, and
 * mix stacks saturation, contrast and a tint into one matrix. The constants are built once at
 * class load, and every user shares the same arrays.
 */
package com.bratalia.puzzle.utils;

import android.graphics.ColorMatrix;

/**
 * The editors' filters as 4x5 colour matrices (ColorMatrix layout: one row per output channel
 * R, G, B, A; the fifth column is an offset in 0..255).
 */
public class FilterMatrix {
    public static final float[] LIME = tint(0.9f, 1.15f, 0.85f, 0, 12, 0);
    public static final float[] ROMANTIC = mix(1.0f, 1.0f, tint(1.1f, 0.95f, 1.05f, 20, 0, 15));
    public static final float[] GOTHIC = mix(0.4f, 1.2f, tint(0.85f, 0.85f, 0.9f, 0, 0, 0));
    public static final float[] NIGHT = tint(0.7f, 0.75f, 1.0f, -10, -5, 20);
    public static final float[] ELEGANT = mix(0.8f, 0.8f, tint(1, 1, 1, 10, 10, 10));
    public static final float[] BLUES = tint(0.85f, 0.95f, 1.2f, 0, 0, 15);
    public static final float[] HALO = tint(1.1f, 1.1f, 1.1f, 25, 25, 25);
    public static final float[] DREAM = mix(0.9f, 0.9f, tint(1.05f, 0.95f, 1.15f, 15, 5, 25));
    public static final float[] SHARP = mix(1.3f, 1.3f, tint(1, 1, 1, 0, 0, 0));
    public static final float[] WINE = tint(1.2f, 0.85f, 0.9f, 15, 0, 0);
    public static final float[] LAKE = tint(0.85f, 1.05f, 1.1f, 0, 10, 20);
    public static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};
    public static final float[] YELLOWED = tint(1.1f, 1.05f, 0.75f, 15, 10, 0);
    public static final float[] TRADITIONAL = mix(0.7f, 1.1f, tint(1.05f, 1.0f, 0.9f, 5, 0, 0));
    /**
     * Saturation 0 turns the picture grey; contrast 1 and the plain tint leave it unchanged after
     * that.
     */
    public static final float[] BLACK_WHITE = mix(0, 1, tint(1, 1, 1, 0, 0, 0));
    public static final float[] NOSTALGIC = mix(0.3f, 0.9f, tint(1.1f, 1.0f, 0.8f, 20, 10, 0));
    public static final float[] FILM = mix(1.1f, 1.15f, tint(1.05f, 1.0f, 0.95f, 0, 0, 0));
    public static final float[] FILM2 = mix(0.85f, 1.05f, tint(0.95f, 1.05f, 1.0f, 0, 5, 10));
    public static final float[] RETRO = mix(0.6f, 1.0f, tint(1.1f, 1.0f, 0.8f, 20, 10, 0));

    /** Scales each colour channel and adds an offset. */
    public static float[] tint(float r, float g, float b, float rOffset, float gOffset, float bOffset) {
        // Example: red factor 1.1 with offset 25 maps red 200 to 245; results above 255 are
        // clamped by the colour filter.
        return new float[]{
                r, 0, 0, 0, rOffset,
                0, g, 0, 0, gOffset,
                0, 0, b, 0, bOffset,
                0, 0, 0, 1, 0};
    }

    /**
     * Saturation (0 grey, 1 unchanged), then contrast around mid grey (1 unchanged), then the
     * tint.
     */
    public static float[] mix(float saturation, float contrast, float[] tint) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        // Contrast is centred on 128: at contrast 1.2 the offset is -25.6, so 128 maps to 128 *
        // 1.2 - 25.6 = 128 while 200 maps to 214.4.
        float offset = 128 * (1 - contrast);
        // postConcat applies each new matrix after the ones already in place, giving saturation,
        // then contrast, then tint.
        matrix.postConcat(new ColorMatrix(tint(contrast, contrast, contrast, offset, offset, offset)));
        matrix.postConcat(new ColorMatrix(tint));
        return matrix.getArray();
    }
}
