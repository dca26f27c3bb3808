// Stand-in for the RevMob SDK, which is not served: caches one blank interstitial per placement
// once initialised, and shows a cached one once.
package rm.com.android.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Rm {

    private static String appId;
    private static final Set<String> cached = new HashSet<>();

    private Rm() {
    }

    public static void init(Activity activity, String id) {
        appId = id;
    }

    public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
        if (appId == null) {
            listener.onRmAdNotReceived("Rm.init was not called");
            return;
        }
        cached.add(placementId);
        listener.onRmAdReceived();
    }

    public static boolean isInterstitialLoaded(String placementId) {
        return cached.contains(placementId);
    }

    public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
        if (!cached.remove(placementId)) {
            listener.onRmAdFailed("No interstitial cached for " + placementId);
            return;
        }
        listener.onRmAdDisplayed();
        listener.onRmAdDismissed();
    }
}
