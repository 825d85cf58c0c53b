// Stand-in for the maker's download manager bridge: it is absent (getInstance() is null), so the
// callers' own fallback (opening the link) runs; the members exist only for the callers to compile.
package api.download;

import android.content.Context;

public final class API_DownloadMgr {
    public enum DL_TYPE { Flash }

    private API_DownloadMgr() {
    }

    public static API_DownloadMgr getInstance() {
        return null;
    }

    public void addNewDownload(String url, String appName, String filePath, String packageName, String iconUrl,
                               boolean notify, Object listener, DL_TYPE type, Context context) {
        // unreachable: there is no instance
    }
}
