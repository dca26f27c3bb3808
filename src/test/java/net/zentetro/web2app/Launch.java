/*
 * Walks the app's screens one activity at a time. It resolves the launcher activity through the
 * package manager, builds it with Robolectric and prints its view tree. After six seconds of
 * looper time it prints any dialog or toast, then follows the next intent the activity started.
 * The walk stops when an activity starts nothing, or starts an intent with no explicit component,
 * such as a share or store intent.
 */
package net.zentetro.web2app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would: the launcher activity from the manifest, then each activity it
 * starts, printing what a user sees. Run it with {@code mvn test -Dtest=Launch}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Limiting the query to this package keeps it to the app's own launcher entry; get(0)
        // throws if the manifest declares none.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        // Makes the resolved intent explicit so the loop can read a class name from its component.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== Screen: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
            // Six seconds of simulated time lets delayed work posted during setup, such as a
            // splash timer, run before the checks for what it showed or started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            }
            // The latest toast is not reset between screens, so a toast from an earlier screen
            // prints again when this one shows none.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Consumes the started intent; null, or an intent without a component, ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println(activity.isFinishing() ? "(finished)" : "(still open)");
        }
    }

    /**
     * Prints web views by the URL they last loaded and text views by their text, and descends into
     * other view groups without deeper indent, so the output is a flat list of leaves.
     */
    private static void print(View view, String indent) {
        if (view instanceof WebView) {
            System.out.println(indent + "web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else {
            System.out.println(indent + view.getClass().getSimpleName());
        }
    }
}
