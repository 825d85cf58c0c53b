/*
 * Queries the MediaStore Files table on external storage for images, videos or both, filters the
 * rows, and turns each remaining row into a MediaData that is delivered to a MediaListener.
 * loadMedia first reads the selection config from the ImageSelector singleton, because
 * buildSelection and buildQueryArgs both read it to build the SQL where clause and its matching
 * argument array. On API 30 and up those go into a query Bundle from buildQueryBundle; below that
 * they go to the string-based query call, and both sort by descending ID. Rows are then checked
 * against file existence, the image type taken from the extension, aspect ratio, byte size and
 * video duration limits.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bratalia.puzzle.select.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MediaLoader {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile MediaLoader instance;

    /**
     * Read by buildSelection and buildQueryArgs, so it must be non-null before either runs;
     * loadMedia assigns it from the ImageSelector config on every call.
     */
    public SelectConfig options;

    public Context context;

    public MediaLoader(Context context) {
        this.context = context;
    }

    public static MediaLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaLoader.class) {
                if (instance == null) {
                    // Only the application context is kept, so the shared instance does not hold
                    // on to the caller's context.
                    instance = new MediaLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * One table holds both images and videos; the selections tell them apart by media_type.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

    /**
     * Order matters: loadMedia looks up indexes 0, 1 and 9 by position, so the ID, data path and
     * bucket ID must stay in those slots.
     */
    public static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID};

    /**
     * Appends the row ID as a path segment to filesUri, so ID 42 gives the files content URI
     * followed by "/42".
     */
    public static String buildItemUri(long id) {
        return filesUri.buildUpon().appendPath("" + id).build().toString();
    }

    /**
     * Argument array for a single media type. An id of -1 means all albums and yields only the
     * type; otherwise the bucket ID follows the type, filling the extra bucket_id=? placeholder
     * that buildSelection adds.
     */
    public static String[] buildArgs(int type, long id) {
        return id == -1 ?
                new String[]{String.valueOf(type)} :
                new String[]{String.valueOf(type), "" + id};
    }

    /**
     * 加载图片
     *
     * @param id       专辑id
     * @param listener 查询监听
     */
    public void loadMedia(long id, MediaListener listener) {
        // Must be set before the selection builders below run.
        options = ImageSelector.Companion.getInstance().config;

        Cursor data = null;

        try {
            // API 30 and up passes the selection, arguments and sort order in a Bundle; older
            // versions use the string-based overload with the same ID DESC order, so both paths
            // return the newest IDs first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = buildQueryBundle(
                        buildSelection(id),
                        buildQueryArgs(id)
                );
                data = context.getContentResolver()
                        .query(filesUri, projection, queryArgs, null);
            } else {
                data = context.getContentResolver()
                        .query(filesUri, projection,
                                buildSelection(id)
                                , buildQueryArgs(id), MediaStore.MediaColumns._ID + " DESC"
                        );
            }

            // A null cursor ends the load without calling the listener at all.
            if (data == null) {
                return;
            }

            List<MediaData> result = new ArrayList<>();

            if (data.getCount() > 0) {

                // Column indexes are resolved once before the loop; a missing column throws and is
                // reported through onError by the catch below.
                int idIndex = data.getColumnIndexOrThrow(projection[0]);
                int imagePathIndex = data.getColumnIndexOrThrow(projection[1]);
                int mimeTypeIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                int imageWidthIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
                int imageHeightIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
                int durationIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
                int sizeIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                int albumNameIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                int imageNameIndex = data.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int albumIdIndex = data.getColumnIndexOrThrow(projection[9]);

                // The getCount check guarantees a first row. Each continue in the do-while jumps
                // to moveToNext, so skipping a row does not end the loop.
                data.moveToFirst();
                do {

                    long mediaId = data.getLong(idIndex);
                    String mediaPath = data.getString(imagePathIndex);
                    // API 26 and up hands out a content URI built from the ID; older versions hand
                    // out the file path.
                    String url = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? buildItemUri(mediaId) : mediaPath;


                    // Rows whose file path no longer exists on disk are dropped.
                    if (!new File(mediaPath).exists()) {
                        continue;
                    }

                    String mimeType = data.getString(mimeTypeIndex);
                    // An empty stored type defaults to image/jpeg, which sends the row through the
                    // image branch.
                    if (TextUtils.isEmpty(mimeType)) mimeType = "image/jpeg";
                    if(mimeType!=null&& mimeType.startsWith("image")){
                        // 根据文件扩展名推断图片类型
                        String namePath = (!TextUtils.isEmpty(url) && url.startsWith("content://")) ? mediaPath : url;
                        mimeType="image/jpeg";
                        try {
                            if (!TextUtils.isEmpty(namePath)) {
                                File file = new File(namePath);
                                String fileName = file.getName();
                                int dotIndex = fileName.lastIndexOf(".");
                                // The stored type is replaced by one built from the extension,
                                // keeping its case: "a.PNG" gives "image/PNG", and a name without
                                // a dot gives "image/jpeg".
                                String extension = dotIndex == -1 ? "jpeg" : fileName.substring(dotIndex + 1);
                                mimeType= "image/" + extension;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Because the extension keeps its case, both gif spellings are checked.
                        // This mirrors the gif exclusion that buildSelection adds when showCamera
                        // is false, and catches files named .gif whatever their stored type.
                        if (!options.showCamera&&(mimeType.equals("image/gif") || mimeType.equals("image/GIF"))) {
                            continue;
                        }

                        // 过滤掉过长的图片
                        if (!options.enableCrop) {
                            int imageWidth = data.getInt(imageWidthIndex);
                            int imageHeight =  data.getInt(imageHeightIndex);
                            // When cropping is off, tall images are dropped. With width 1000,
                            // heights up to 3000 are kept and 3001 is dropped; a stored width of 0
                            // drops any positive height.
                            if(imageHeight > imageWidth * 3){
                                continue;
                            }
                        }
                    }

                    // Applies to every row, image or video, after the extension rewrite above.
                    if (mimeType.startsWith("image/webp") || mimeType.startsWith("image/bmp")) {
                        continue;
                    }

                    // The remaining columns are read only for rows that passed the filters above.
                    int imageWidth = data.getInt(imageWidthIndex);
                    int imageHeight = data.getInt(imageHeightIndex);
                    long duration = data.getLong(durationIndex);
                    long size = data.getLong(sizeIndex);
                    String albumName = data.getString(albumNameIndex);
                    String imageName = data.getString(imageNameIndex);
                    long albumId = data.getLong(albumIdIndex);

                    // 大小上限以MB为单位
                    if (options.sizeLimitMb > 0 && size > options.sizeLimitMb * 1048576L) {
                        continue;
                    }

                    // A video row is dropped when it is shorter than a positive minDuration,
                    // longer than a positive maxFileSize, zero-length, or of non-positive size.
                    // Because && binds tighter than ||, every clause applies only to video types.
                    if (mimeType.startsWith("video") && (options.minDuration > 0 && duration < options.minDuration
                            || (options.maxFileSize > 0L && duration > options.maxFileSize || duration == 0L || size <= 0L))) {
                        continue;
                    }

                    MediaData mediaData = new MediaData(
                            mediaId,
                            url,
                            mediaPath,
                            imageName,
                            albumName,
                            duration,
                            mimeType,
                            imageWidth,
                            imageHeight,
                            size,
                            albumId
                    );
                    result.add(mediaData);
                } while (data.moveToNext());

            }

            // An empty list is still delivered when no rows match or all of them are filtered out.
            listener.onMediaLoaded(result);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure in the query or while reading rows reports this message instead of a
            // result; the finally block closes the cursor on both paths.
            listener.onError("加载图片出错");
        } finally {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }

    }


    /**
     * Builds the where clause whose ? placeholders buildQueryArgs fills in the same order: media
     * types first, then the bucket ID when id is not -1.
     */
    public final String buildSelection(long id) {

        // A maxFileSize of 0 means no upper bound on duration.
        long maxDuration = options.maxFileSize == 0 ? Long.MAX_VALUE : options.maxFileSize;
        long minDuration = options.getMinSize();

        // A minimum of 0 gives "0 < duration and duration <= max", which excludes zero-length
        // videos; a minimum of 3000 gives "3000 <= duration and duration <= max". The fixed locale
        // keeps number formatting independent of the device default.
        String durationClause = String.format(
                Locale.CHINA,
                "%d <%s duration and duration <= %d",
                Math.max(0, minDuration),
                Math.max(0, minDuration) == 0 ? "" : "=",
                maxDuration
        );

        switch (options.selectMode) {
            case Defaults.DEFAULT_MODE: {

                String gifExclusion = options.showCamera ?
                        "" : " AND mime_type!='image/gif' AND mime_type!='image/*'";

                // SQL AND binds tighter than OR, so this reads as images (minus gif types when
                // showCamera is false) or videos within the duration range, all with a size above
                // 0.
                return id == -1 ? "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + gifExclusion + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND "
                        + durationClause + ")"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE + ">0"
                        :
                        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + gifExclusion
                                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE
                                + "=? AND "
                                + durationClause + ")"
                                + " AND "
                                + MediaStore.MediaColumns.BUCKET_ID + "=?"
                                + " AND "
                                + MediaStore.MediaColumns.SIZE + ">0";
            }
            // Images only, with the same optional gif exclusion.
            case 1: {

                return id == -1 ?
                        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + (options.showCamera ? "" : " AND mime_type!='image/gif' AND mime_type!='image/*'") + ")"
                                + " AND "
                                + MediaStore.MediaColumns.SIZE + ">0"
                        :
                        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + (options.showCamera ? "" : " AND mime_type!='image/gif' AND mime_type!='image/*'") + ")"
                                + " AND "
                                + MediaStore.MediaColumns.BUCKET_ID + "=?"
                                + " AND "
                                + MediaStore.MediaColumns.SIZE + ">0";

            }
            // Videos only, limited to the duration range.
            case 2: {

                return id == -1 ?
                        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                                + durationClause + ")"
                                + " AND "
                                + MediaStore.MediaColumns.SIZE + ">0"
                        :
                        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                                + durationClause + ")"
                                + " AND "
                                + MediaStore.MediaColumns.BUCKET_ID + "=?"
                                + " AND "
                                + MediaStore.MediaColumns.SIZE + ">0";
            }
            // Any other mode yields a null selection, and buildQueryArgs likewise returns null.
            default:
                return null;
        }
    }

    public final String[] buildQueryArgs(long id) {

        switch (options.selectMode) {
            case Defaults.DEFAULT_MODE:
                // The image type and then the video type, matching the two media_type placeholders
                // in buildSelection's default branch, plus the bucket ID when a single album is
                // requested.
                return id == -1 ?
                        new String[]{
                                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                        } :

                        new String[]{
                                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                                "" + id
                        };

            case 1:
                return buildArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, id);
            case 2:
                return buildArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, id);
        }
        return null;
    }

    /**
     * Sets only the selection, its arguments and the ID DESC sort, and only on API 26 and up;
     * below that the Bundle comes back empty. loadMedia calls it only on API 30 and up.
     */
    public static Bundle buildQueryBundle(String selection, String[] selectionArgs) {
        final Bundle queryArgs = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.MediaColumns._ID + " DESC");
        }
        return queryArgs;
    }

}
