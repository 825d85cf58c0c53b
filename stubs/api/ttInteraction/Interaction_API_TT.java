// Stand-in for the maker's interstitial ad bridge: only the listener type the app implements.
package api.ttInteraction;

public final class Interaction_API_TT {
    private Interaction_API_TT() {
    }

    public interface TTInteractionListener {
        void onObShow(int index);

        void onObClicked(int index);

        void onLoad();

        void onError(int code, String msg);

        void onRenderSuccess();

        void onRenderFail(String msg, int code);
    }
}
