// Stand-in for the RevMob SDK, which is not served: the callbacks of caching and showing.
package rm.com.android.sdk;

public interface RmListener {

    interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String message);
    }

    interface Show {
        void onRmAdDisplayed();

        void onRmAdFailed(String message);

        void onRmAdDismissed();

        void onRmAdClicked();
    }
}
