/*
 * Commits SharedPreferences edits with apply, which updates memory at once and writes to disk in
 * the background.
 */
package splash.cache;

import android.content.SharedPreferences;

public class SpUtils {

    /**
     * Writes the editor's changes in the background.
     */
    public static void saveEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
