/*
 * Exercises MainActivity through Robolectric shadows. Network state is switched by replacing the
 * shadow connectivity manager's active network info. Link taps are simulated by calling the
 * installed WebViewClient's shouldOverrideUrlLoading, and page progress by calling the
 * WebChromeClient. The ad SDKs are the stubs, so a loaded interstitial is a flag set on the main
 * looper's next turn and a RevMob ad is a cached placement id; the tests read these to tell
 * whether an ad was spent. Image taps fetch from a TestSupport server and are followed by
 * TestSupport.await, because saving finishes later on the main looper.
 */
package net.zentetro.web2app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import rm.com.android.sdk.Rm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ConnectivityManager manager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Null means no active network, which both MainActivity and the InterstitialAd stub read; each
     * test starts again with Robolectric's default connected network.
     */
    private static void setNetwork(NetworkInfo info) {
        shadowOf(manager()).setActiveNetworkInfo(info);
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView web(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Returns what the client reports: true means the activity handled the URL itself and did not
     * let the WebView follow it.
     */
    private static boolean tap(MainActivity activity, String url) {
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        return client.shouldOverrideUrlLoading(web(activity), url);
    }

    @Test
    public void opensTheSiteWithNetwork() {
        MainActivity activity = open();
        WebView web = web(activity);

        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adViews)).getText());
        // Passing needs the stub's posted load to have run already, which Robolectric's setup does
        // by idling the main looper.
        assertTrue(activity.mInterstitialAd.isLoaded());
        assertTrue(Rm.isInterstitialLoaded(activity.getString(R.string.YOUR_REVMOB_PLACEMENT_ID)));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().supportZoom());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertEquals("http://localhost/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void opensADialogThatFinishesWithoutNetwork() {
        setNetwork(null);
        MainActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Please check you internet connection", shadowOf(dialog).getMessage());
        // No page is loaded when the network check fails at start.
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so work the button click posts runs before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShowsAndHidesTheBarAndFinishesWhenNetworkIsLost() {
        MainActivity activity = open();
        View bar = activity.findViewById(R.id.pB1);
        View label = activity.findViewById(R.id.tV1);
        WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();

        // 100 hides both bar and label; any lower value shows them and copies the value into the
        // bar, as 40 shows.
        chrome.onProgressChanged(web(activity), 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        chrome.onProgressChanged(web(activity), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(40, ((ProgressBar) bar).getProgress());

        // Progress updates recheck the network: with none, the activity finishes and shows a toast
        // rather than the dialog used at start.
        setNetwork(null);
        chrome.onProgressChanged(web(activity), 60);
        assertTrue(activity.isFinishing());
        assertEquals("Please check you internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedImagesAreSavedAndSentWithAnAdOnEverySecondTap() throws Exception {
        MainActivity activity = open();
        File folder = new File(Environment.getExternalStorageDirectory(), "Web2App");
        // Paths from both taps, compared at the end to show the second save got its own file name.
        String[] saved = new String[2];
        int[] colours = {0xff0000, 0x00ff00};
        for (int i = 0; i < 2; i++) {
            // The second URL ends in .gif while the server still sends PNG bytes, so the FF D8
            // JPEG start checked below shows the image is re-encoded whatever its extension.
            String url = TestSupport.serve(TestSupport.png(colours[i])) + (i == 0 ? "/a.png" : "/b.gif");
            assertTrue(tap(activity, url));
            // After the first tap the ad is still loaded; the second tap shows it, and the stub
            // clears the flag when shown, so the ad comes on every second tap.
            assertEquals(i == 0, activity.mInterstitialAd.isLoaded());
            // Both the toast and the share intent must appear, since they arrive only when the
            // background save completes.
            TestSupport.await(() -> ShadowToast.showedToast("Saved")
                    && shadowOf(activity).peekNextStartedActivity() != null);
            Intent send = shadowOf(activity).getNextStartedActivity();
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            saved[i] = stream.getPath();
            File file = new File(saved[i]);
            assertEquals(folder, file.getParentFile());
            // Names carry the time to the second, which is why each pass sleeps over a second
            // before the next tap.
            assertTrue(file.getName().matches("Web2App_\\d{8}_\\d{6}\\.jpg"));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[i]));
            byte[] bytes = activity.getContentResolver().openInputStream(stream).readAllBytes();
            assertEquals(0xff, bytes[0] & 0xff);
            assertEquals(0xd8, bytes[1] & 0xff);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // Cleared so the next pass waits for its own Saved toast, not this one.
            ShadowToast.reset();
            Thread.sleep(1100);
        }
        assertNotEquals(saved[0], saved[1]);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the ad's close callback from the second tap; it must start no further
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTappedImageThatCannotBeWrittenIsNotSent() throws Exception {
        MainActivity activity = open();
        // A plain file under the folder's name makes the save fail; true here also shows no folder
        // existed yet in this test.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Web2App").createNewFile());
        assertTrue(tap(activity, TestSupport.serve(TestSupport.png(0xff0000)) + "/a.png"));
        TestSupport.await(() -> ShadowToast.showedToast("Not Saved"));

        assertFalse(ShadowToast.showedToast("Saved"));
        // The progress dialog must be dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeLinkOpensTheStoreAfterTheAdOrAtOnce() {
        MainActivity activity = open();
        String link = "https://play.google.com/store/apps/details?id=com.sampledev.app";
        // The https Play link is expected to become a market: URI; filterEquals compares action,
        // data and the like but ignores extras.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sampledev.app"));

        // First tap shows the loaded ad and starts nothing; the second tap finds no ad and opens
        // the store at once; idling then runs the first ad's close callback, which opens the store
        // again.
        assertTrue(tap(activity, link));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(tap(activity, link));
        assertTrue(store.filterEquals(shadowOf(activity).getNextStartedActivity()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.filterEquals(shadowOf(activity).getNextStartedActivity()));
        assertEquals("http://localhost/", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadInTheWebView() {
        MainActivity activity = open();

        // An upper-case .JPG link is expected to load as a page, not be saved as an image.
        assertTrue(tap(activity, "http://localhost/page.JPG"));
        assertEquals("http://localhost/page.JPG", shadowOf(web(activity)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backShowsTheCachedAdAndFinishesOnlyWithNetwork() {
        MainActivity activity = open();
        String placement = activity.getString(R.string.YOUR_REVMOB_PLACEMENT_ID);
        // Kept so the same connected network can be restored later.
        NetworkInfo network = manager().getActiveNetworkInfo();
        setNetwork(null);
        // Without network, back neither finishes nor spends the cached RevMob ad; the connection
        // dialog is shown instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please check you internet connection",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(Rm.isInterstitialLoaded(placement));

        setNetwork(network);
        // With network, back shows the cached ad, which the stub removes from its cache, and
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(Rm.isInterstitialLoaded(placement));
    }
}
