/*
 * Process-wide holder for a list of multi-touch entities and a map from string keys to bitmaps,
 * reached through a singleton created on the first getInstance() call.
 */
package app.puzzle.dialog;

import android.graphics.Bitmap;

import com.bratalia.puzzle.bean.puzzle.MultiTouchEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCache {

    public static BitmapCache instance;

    public ArrayList<MultiTouchEntity> touchEntities = new ArrayList<>();
    public HashMap<String, Bitmap> bitmaps;

    public BitmapCache() {
        this.bitmaps = new HashMap<>();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Returns null when no bitmap is stored under the key.
     */
    public Bitmap getBitmap(String key) {
        return this.bitmaps.get(key);
    }
}
