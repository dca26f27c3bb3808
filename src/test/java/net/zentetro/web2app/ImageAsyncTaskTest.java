/*
 * Drives ImageAsyncTask against a local HTTP server from TestSupport and checks what it leaves
 * behind: the file under the Web2App folder on external storage, the progress dialog and the
 * toasts. Each case starts the task and takes the latest dialog while the background work still
 * runs. It then turns the main looper through TestSupport.await until the task reports FINISHED,
 * because AsyncTask delivers its result on the main looper and the dialog and toasts change only
 * there.
 */
package net.zentetro.web2app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageAsyncTaskTest {

    @Test
    public void downloadsImageIntoAppFolderAndReplacesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "Web2App/001.jpg");
        // Two passes read the same fixed path, so the second image must replace the first rather
        // than fail or land under another name.
        for (int rgb : new int[] {0xff0000, 0x0000ff}) {
            byte[] image = TestSupport.png(rgb);
            ImageAsyncTask task = new ImageAsyncTask(activity, "image");
            task.execute(TestSupport.serve(image) + "/a.png");
            // Taken right after execute, while the task is still running, so this same dialog
            // object can be checked again after it finishes.
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
            // The bar is expected to read 100 on success, not stop at some earlier value.
            assertEquals(100, dialog.getProgress());
            assertFalse(dialog.isShowing());
            assertTrue(ShadowToast.showedToast(file.getAbsolutePath()));
            assertEquals("Image Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedDownloadsAreReportedAsFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "Web2App");
        // A malformed address fails before the file is set; a file in the folder's place fails
        // on writing.
        for (String url : new String[] {"no address", TestSupport.serve(TestSupport.png(0)) + "/a.png"}) {
            ImageAsyncTask task = new ImageAsyncTask(activity, "image");
            task.execute(url);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

            assertFalse(dialog.isShowing());
            assertEquals("Image Download Failed", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowToast.showedToast("Image Downloaded Successfully"));
            // A plain file now stands where the folder would be, and only the second URL meets it;
            // the return value is not checked.
            folder.createNewFile();
        }
    }
}
