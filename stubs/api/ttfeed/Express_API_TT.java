// Stand-in for the maker's feed ad bridge: only the listener type the app implements.
package api.ttfeed;

public final class Express_API_TT {
    private Express_API_TT() {
    }

    public interface TTExpressListener {
        void onError(int code, String msg);

        void onObShow(int index);

        void onRenderSuccess();

        void onDislike();

        void onRenderFail(String msg, int code);

        void onLoad(int count);

        void onObClicked(int index);
    }
}
