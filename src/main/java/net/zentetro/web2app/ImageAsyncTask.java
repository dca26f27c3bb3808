/*
 * Downloads the resource at a given URL into a folder named by the app-name string under external
 * storage, always as 001.jpg, while a non-cancelable horizontal progress dialog shows the
 * percentage. onPreExecute creates and shows the dialog on the UI thread. doInBackground streams
 * the bytes and publishes each percentage as a string, which onProgressUpdate parses into the
 * dialog. onPostExecute dismisses the dialog and toasts either the saved path or a failure. The
 * dialog field is shared by these callbacks, so onPreExecute has to run before the others touch
 * it.
 */
package net.zentetro.web2app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageAsyncTask extends AsyncTask<String, String, String>
{
    Context context;
    String name;
    ProgressDialog progressdialog;
    URL url;
    URLConnection urlconnection;
    /**
     * Each read in doInBackground reuses this 1024-byte buffer, so each write copies at most 1024
     * bytes.
     */
    byte dataArray[] = new byte[1024];
    File file, folder;
    OutputStream outputstream;
    String GetPath;
    /**
     * The running byte count is a long, so totalSize * 100 stays in range even for large files.
     */
    long totalSize = 0;
    InputStream inputstream;
    public static final int Progress_Dialog_Progress = 0;
    int fileSize;

    public ImageAsyncTask(Context ctx, String Name) {

        context = ctx;

        name = Name;

    }

    protected void onPreExecute() {
        super.onPreExecute();

        progressdialog = new ProgressDialog(context);
        progressdialog.setMessage("Downloading Image...");
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.show();
    }

    protected String doInBackground(String... args) {

        try {

            url = new URL(args[0]);

            urlconnection = url.openConnection();

            urlconnection.connect();

            // getContentLength gives -1 when the server sends no length, which is why progress is
            // only published when fileSize is positive.
            fileSize = urlconnection.getContentLength();

            inputstream = new BufferedInputStream(url.openStream());

            folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) );
            if(!folder.exists())
            {
                // mkdir creates only this last folder and its result is not checked. If the folder
                // still cannot be made, the FileOutputStream below throws and the task returns
                // null.
                folder.mkdir();
            }

            // Because the name is fixed, each download replaces the previous 001.jpg.
            file = new File(folder, "001.jpg");

            OutputStream s = new BufferedOutputStream(new FileOutputStream(file));
            int count ;

            while ( ( count = inputstream.read(dataArray)) != -1) {

                totalSize += count;

                s.write(dataArray, 0, count);

                // Example: with fileSize 2048, the first full read makes totalSize 1024 and
                // publishes "50", and the second publishes "100".
                if (fileSize > 0)
                    publishProgress("" + (int) ((totalSize * 100) / fileSize));
            }

            s.flush();

            s.close();
            inputstream.close();


        } catch (Exception ex) {
            // A failed download returns no path, and onPostExecute reports it.
            return null;
        }

        return file.getAbsolutePath();
    }

    protected void onProgressUpdate(String... progress) {

        // The dialog's maximum stays at its default of 100, so the published percentage maps
        // straight onto the bar.
        progressdialog.setProgress(Integer.parseInt(progress[0]));

    }

    @Override
    protected void onPostExecute(String FilePath)
        {
            progressdialog.dismiss();

            if (FilePath == null) {
                Toast.makeText(context, "Image Download Failed", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(context, FilePath, Toast.LENGTH_SHORT).show();

            Toast.makeText(context, "Image Downloaded Successfully", Toast.LENGTH_LONG).show();
        }

}
