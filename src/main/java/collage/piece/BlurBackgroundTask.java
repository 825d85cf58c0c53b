/*
 * Loads an image file off the main thread, blurs it with radius 10 and hands the result to a
 * PhotoLayout's background view, showing the layout's loading view meanwhile. onPreExecute and
 * onPostExecute run on the main thread and touch the views; doInBackground touches none.
 */
package collage.piece;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import app.puzzle.collage.dialog.BitmapLoader;
import app.puzzle.dialog.BitmapUtils;

import com.bratalia.puzzle.template.PhotoLayout;

public class BlurBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

    public final PhotoLayout layout;
    public final String imagePath;

    public BlurBackgroundTask(PhotoLayout layout, String imagePath) {
        this.layout = layout;
        this.imagePath = imagePath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        layout.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        try {
            Bitmap source = BitmapLoader.loadBitmap(imagePath);
            if (source != null) {
                Bitmap blurred = BitmapUtils.blur(source, 10);
                // Recycles the source only when blur returned a separate bitmap, so the returned
                // bitmap is never recycled here.
                if (source != blurred) {
                    source.recycle();
                    System.gc();
                }
                return blurred;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        layout.loadingView.setVisibility(View.GONE);
        if (result != null) {
            // A null result leaves the background unchanged; the loading view is hidden either
            // way.
            layout.backgroundView.setBlurBitmap(result, layout.layoutWidth, layout.layoutHeight, layout.layoutMode);
        }
    }
}
