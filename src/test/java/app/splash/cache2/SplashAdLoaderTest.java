/*
 * Drives the splash flow end to end. SplashPresenter receives the result of the config pull,
 * SplashAdLoader picks an entry, and Screen records every call the loader makes to its view. The
 * saved config and the rotation index persist in the application between runs, so the runs inside
 * one test build on each other and their order matters. The entry and config helpers write JSON
 * with only the fields the loader reads.
 */
package app.splash.cache2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.splash.base.SplashView;
import app.splash.cache.SplashJsonCache;

/**
 * The rules the splash rests on: the pulled config is cached and read back when a pull fails, the
 * rotation through the config's entries, and the fall-through from an SDK to the self-served ad.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdLoaderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Records what the loader asks the splash view to show. */
    static class Screen implements SplashView {
        /**
         * Each item is one output of the loader: "error:" plus the message, "sdk:" plus the flag,
         * or the bare image URL. A list therefore reads as the sequence of attempts in one run.
         */
        final List<String> shown = new ArrayList<>();

        public Context getAppContext() {
            return RuntimeEnvironment.getApplication();
        }

        public void reportError(String msg) {
            shown.add("error:" + msg);
        }

        public void loadSdkSplash(String flag) {
            shown.add("sdk:" + flag);
        }

        public void bindDownloadClick(String fileUrl, String titleName, String packageName, String iconUrl, int mCount, String id) {
        }

        public void bindWebClick(String url, int mCount, String id) {
        }

        public void loadImageAd(String url, String id) {
            shown.add(url);
        }
    }

    /**
     * Builds one config entry. open becomes adIsOpen, image becomes the self-served mtImage, and
     * extend, when not null, is inserted verbatim as extendDataMap.
     */
    private static String entry(String type, boolean open, String image, String extend) {
        return "{\"adIsOpen\":" + open + ",\"adSupportType\":\"" + type + "\",\"adVid\":\"abcdef01\","
                + "\"oldSelfDataMap\":{\"mtImage\":\"" + image + "\",\"mtUrl\":\"u\",\"mtType\":\"OPEN\"}"
                + (extend == null ? "" : ",\"extendDataMap\":" + extend) + "}";
    }

    /**
     * Wraps the entries in the statusCode and data envelope. With no entries the data array is
     * empty, so config(500) gives status 500 and no entries at all.
     */
    private static String config(int status, String... entries) {
        return "{\"statusCode\":" + status + ",\"data\":[" + String.join(",", entries) + "]}";
    }

    /** One splash run: a fresh view and loader, as SplashView builds them. */
    private List<String> run(String pulled) {
        Screen screen = new Screen();
        SplashAdLoader loader = new SplashAdLoader();
        loader.view = screen;
        loader.model = new SplashJsonCache();
        SplashPresenter presenter = new SplashPresenter(loader);
        // A null argument takes the failed-pull path, so the loader has to fall back to whatever
        // config is cached.
        if (pulled == null) {
            presenter.onPullFailed("offline");
        } else {
            presenter.onPullSucceeded(pulled);
        }
        return screen.shown;
    }

    @Test
    public void pulledConfigIsCachedAndReadBackWhenAPullFails() {
        // Before any pull has succeeded nothing is cached, so the only output is the NoCache
        // error.
        assertEquals(Arrays.asList("error:NoCache"), run(null));
        assertEquals(Arrays.asList("a.png"), run(config(200, entry("SELF", true, "a.png", null))));
        // A newer config replaces the cached one.
        assertEquals(Arrays.asList("b.png"), run(config(200, entry("SELF", true, "b.png", null))));
        // Three different failures follow: no pull, a 500 status with no entries, and text that is
        // not JSON. Each one falls back to the last saved config, which shows b.png.
        assertEquals(Arrays.asList("b.png"), run(null));
        assertEquals(Arrays.asList("b.png"), run(config(500)));
        assertEquals(Arrays.asList("b.png"), run("not json"));
        // A pull answered once the loader has no view ends quietly.
        new SplashPresenter(new SplashAdLoader()).onPullSucceeded(config(200));
        new SplashPresenter(new SplashAdLoader()).onPullFailed("offline");
    }

    @Test
    public void eachRunShowsTheNextEntryAndWrapsAround() {
        // Seeds the cache directly with three entries, the third one closed, so every run below
        // reads the config through the failed-pull path.
        new SplashJsonCache().save(app, config(200, entry("SELF", true, "a", null),
                entry("SELF", true, "b", null), entry("SELF", false, "c", null)));
        assertEquals(Arrays.asList("a"), run(null));
        assertEquals(Arrays.asList("b"), run(null));
        // A closed entry shows nothing and keeps its place in the rotation.
        assertEquals(Arrays.asList("error:AD Switch Close"), run(null));
        assertEquals(Arrays.asList("error:AD Switch Close"), run(null));
        // The stored index is set to 7, which is past the three entries, and the next run shows
        // the first entry. An out-of-range stored index therefore starts the rotation over.
        app.getSharedPreferences("dotools_config", 0).edit().putInt("splashlunboIndex", 7).commit();
        assertEquals(Arrays.asList("a"), run(null));
    }

    @Test
    public void aFailedSdkFallsThroughToTheSelfServedAd() {
        // The loader is built by hand here rather than through run, so the same loader can be
        // asked to retry after its first attempt.
        Screen screen = new Screen();
        SplashAdLoader loader = new SplashAdLoader();
        loader.view = screen;
        loader.model = new SplashJsonCache();
        new SplashPresenter(loader).onPullSucceeded(config(200, entry("THREE_PARTY_SEQUENCE", true, "old",
                "{\"sequence\":[\"TOUTIAO\",\"GDT\"],\"self\":{\"mtImage\":\"self\",\"mtUrl\":\"u\",\"mtType\":\"OPEN\"}}")));
        // Each retryNext moves on to the next flag in the sequence. Once both flags are used up,
        // the self map from extendDataMap is shown, not the entry's own oldSelfDataMap image.
        loader.retryNext();
        loader.retryNext();
        assertEquals(Arrays.asList("sdk:TOUTIAO", "sdk:GDT", "self"), screen.shown);

        Screen single = new Screen();
        loader = new SplashAdLoader();
        loader.view = single;
        loader.model = new SplashJsonCache();
        // A single SDK type with no extendDataMap falls back after one retry to the entry's own
        // oldSelfDataMap image, here "old".
        new SplashPresenter(loader).onPullSucceeded(config(200, entry("TOUTIAO", true, "old", null)));
        loader.retryNext();
        assertEquals(Arrays.asList("sdk:TOUTIAO", "old"), single.shown);
    }
}
