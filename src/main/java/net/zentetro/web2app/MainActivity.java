/*
 * Hosts a WebView page with banner and interstitial ads. onCreate checks for an active network. If
 * one is found, continu builds the start URL and hands it to setUpWebView; otherwise a dialog is
 * shown whose OK closes the activity. The WebViewClient sends image links to DownloadImage, which
 * saves and shares them and tries the interstitial on every second one. It sends links containing
 * "sampledev" to the store page for a package id taken from them, and loads all other links in the
 * same view. NavType and packageId carry the chosen store target to the ad listener, which opens
 * it once the ad is closed.
 */
package net.zentetro.web2app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class MainActivity extends Activity {

    ConnectivityManager manager;
    NetworkInfo info;
    /**
     * This is set to false whenever no network is found, and the message dialog's OK only closes
     * the activity while it is false; nothing here sets it back to true.
     */
    private boolean isConnected = true;

    InterstitialAd mInterstitialAd;
    String YOUR_REVMOB_APP_ID;
    String YOUR_REVMOB_PLACEMENT_ID;
    /**
     * A value of 1 makes the ad-close listener open the store page for packageId. A value of 2
     * marks an ad shown after an image link, which the listener ignores.
     */
    int NavType = 0 ;
    String pair="";
    String packageId="";
    AlertDialog SHARE_DIALOGE, SAVE_DIALOG;
    int SHARE_SELECTOR,two_views ;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that null is the only
        // offline test used here.
        info = manager.getActiveNetworkInfo();
        AdView mAdView = findViewById(R.id.adViews);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad_key));
        requestNewInterstitial();



        YOUR_REVMOB_APP_ID = getString(R.string.YOUR_REVMOB_APP_ID);
        YOUR_REVMOB_PLACEMENT_ID = getString(R.string.YOUR_REVMOB_PLACEMENT_ID);
        Rm.init(this, YOUR_REVMOB_APP_ID);
        // Rm is initialised with the app id before the placement is cached. showInterstitial later
        // shows the placement only once it reports loaded.
        cacheInterstitial();


        if (info != null) {

            // The web view is configured and loaded only on this online path.
            continu(getString(R.string.doing));

        }
        else
        {
            isConnected = false;
            displayGenericMessageDialog("Please check you internet connection",this);
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad on each close keeps one ready for the next image or store
                // link. A NavType of 1 then opens the store page that was held back while the ad
                // was on screen.
                requestNewInterstitial();
                if (NavType == 1)
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageId)));

            }
        });

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("CC5F2C72DF2B356BBF0DA198")
                .build();


        mInterstitialAd.loadAd(adRequest);
    }



    @Override
    public void onBackPressed()
    {
        // Connectivity is checked again on every Back press. When offline, Back shows the dialog
        // instead of leaving.
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = manager.getActiveNetworkInfo();
        if (info != null) {
            // showInterstitial does nothing unless the Rm ad is loaded, and finish runs right
            // after it either way.
            showInterstitial();
            finish();
        }
        else
        {
            isConnected = false;
            displayGenericMessageDialog("Please check you internet connection",this);
        }
    }


    /**
     * Configures the web view, loads url, and wires up progress and link handling. Only the
     * offline branch of the chrome client finishes the activity.
     */
    private void setUpWebView(String url) {
        WebView view = findViewById(R.id.webview);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);
        // The page starts loading before the clients below are attached.
        loadPage(url);
        final TextView txtview = findViewById(R.id.tV1);
        final ProgressBar Pbar=findViewById(R.id.pB1);



        view.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = manager.getActiveNetworkInfo();
                if (info != null)
                {
                    // After a finished load hid the bar and its label at 100, they are shown again
                    // when a new load reports less than 100.
                    if (newProgress < 100 && Pbar.getVisibility() == ProgressBar.GONE)
                    {
                        Pbar.setVisibility(ProgressBar.VISIBLE);
                        txtview.setVisibility(TextView.VISIBLE);
                    }
                    Pbar.setProgress(newProgress);
                    if (newProgress == 100) {
                        Pbar.setVisibility(ProgressBar.GONE);
                        txtview.setVisibility(TextView.GONE);
                    }
                }
                else
                {
                    // Any progress event that arrives while offline ends the activity.
                    isConnected = false;
                    finish();
                    Toast.makeText(getApplicationContext(), "Please check you internet connection", Toast.LENGTH_SHORT).show();
                }
            }});


        view.setWebViewClient(new WebViewClient() {
            private String pageTitle;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The extension is tested on the raw URL, so a link with a query string after .jpg
                // falls through to the branches below.
                if (url.endsWith(".png") || url.endsWith(".jpg")
                        || url.endsWith(".gif") || url.endsWith(".jpeg"))
                {
                    DownloadImage(url);
                    // Example: the first image link makes two_views 1 and shows no ad. The second
                    // makes it 2 and shows the ad if loaded. The third makes it 3 and shows none.
                    two_views = two_views + 1;
                    if (two_views % 2 == 0)
                    {
                        if (mInterstitialAd.isLoaded())
                        {
                            mInterstitialAd.show();
                            NavType = 2;
                        }
                    }

                }
                else
                {
                    // Links containing "sampledev" never load in the view, and if no "m." pair is
                    // found in them nothing happens.
                    if (url.contains("sampledev"))
                    {
                        // Look for the "m." marker and open the package id around it in the store
                        String[] characters = url.split("");
                        for (int sr=0;sr + 1<characters.length;sr++)
                        {
                            // Adjacent character pair at position sr. The first "m." pair found
                            // sets packageId to the url from two characters before it onward.
                            pair = characters[sr] + characters[sr + 1];
                            if (pair.equals("m.")) {
                                packageId = url.substring(sr - 2);
                         // If the ad is loaded, the store page opens later from onAdClosed through
                         // NavType 1; otherwise it opens at once.
                         if (mInterstitialAd.isLoaded()) {
                           mInterstitialAd.show();
                           NavType = 1;
                      }
                      else
                       {
                      startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("market://details?id=" + packageId)));
                         }


                        // Only the first "m." pair is used.
                        break;
                         }

                         else continue;


                        }
                    }
                    else
                    {
                        view.loadUrl(url);
                    }
                }
                    // Returning true for every URL stops the WebView from navigating by itself, so
                    // only the branch above that calls loadUrl changes the page.
                    return true;
                }
            });
        }




    /**
     * The dialog is built on this activity, but OK finishes the context that was passed in; every
     * call shown passes this activity.
     */
    public void displayGenericMessageDialog(String message, final Activity context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isConnected == false)
                {
                    context.finish();
                }
            }
        });

        builder.show();
    }


    private void shareIt(String GetPath) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        // The stream URI is a fixed /sdcard/saved_images/ path plus GetPath and ".png"; the file's
        // existence is not checked.
        Uri screenshotUri = Uri.parse("/sdcard/saved_images/" + GetPath + ".png");
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share image using"));
    }

    private void sharewithfacebook(String bitmapimage) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, bitmapimage);
        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + bitmapimage;
        Intent sharingIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        // Only sharingIntent1 is started, and it opens the sharer URL with bitmapimage appended as
        // the u parameter.
        startActivity(sharingIntent1);
    }

    public void loadPage(String url) {
        WebView view = findViewById(R.id.webview);


        view.loadUrl(url);
    }

    // Maps each comma-separated token to a character, appends the link resource and loads the result
    public void continu(String any)
    {
        // Tokens are split on commas. A token equal to none of the keys below, such as "ab", is
        // kept unchanged.
        String[] ab = any.split(",");
        for (int u = 0; u < ab.length; u++)
        {
            // Only the first matching key applies, so a replaced value is not mapped again. For
            // example, "a" becomes "h" and stays "h", even though "h" is itself a key.
            if (ab[u].equals("a"))
                ab[u] = "h";
            else if (ab[u].equals("b"))
                ab[u] = "t";
            else if (ab[u].equals("c"))
                ab[u] = "t";
            else if (ab[u].equals("d"))
                ab[u] = "t";
            else if (ab[u].equals("e"))
                ab[u] = "r";
            else if (ab[u].equals("f"))
                ab[u] = "t";
            else if (ab[u].equals("g"))
                ab[u] = "t";
            else if (ab[u].equals("h"))
                ab[u] = "t";
            else if (ab[u].equals("i"))
                ab[u] = "i";
            else if (ab[u].equals("j"))
                ab[u] = "t";
            else if (ab[u].equals("k"))
                ab[u] = "p";
            else if (ab[u].equals("l"))
                ab[u] = "a";
            else if (ab[u].equals("m"))
                ab[u] = "t";
            else if (ab[u].equals("n"))
                ab[u] = "/";
            else if (ab[u].equals("o"))
                ab[u] = ":";
            else if (ab[u].equals("p"))
                ab[u] = "c";
            else if (ab[u].equals("q"))
                ab[u] = "m";
            else if (ab[u].equals("r"))
                ab[u] = "e";
            else if (ab[u].equals("s"))
                ab[u] = "w";
            else if (ab[u].equals("t"))
                ab[u] = "b";
            else if (ab[u].equals("u"))
                ab[u] = ".";
            else if (ab[u].equals("v"))
                ab[u] = "t";
            else if (ab[u].equals("w"))
                ab[u] = "t";
            else if (ab[u].equals("x"))
                ab[u] = "t";
            else if (ab[u].equals("y"))
                ab[u] = "d";
            else if (ab[u].equals("z"))
                ab[u] = "c";
            else if (ab[u].equals("/"))
                ab[u] = "n";
            else if (ab[u].equals("4"))
                ab[u] = "4";
            else if (ab[u].equals(":"))
                ab[u] = "o";

        }
        String lyty="";
        for (int t = 0; t < ab.length; t++) {
            // The tokens are joined with no separator, so single-character tokens give one output
            // character each.
            lyty=lyty+ab[t];
        }
        // The link resource is appended after the mapped prefix, and the whole string is what
        // setUpWebView loads.
        lyty = lyty + getString(R.string.link);
        setUpWebView(lyty);
    }

    public void cacheInterstitial(){
        // The cache callbacks only log. showInterstitial checks isInterstitialLoaded directly
        // rather than relying on them.
        Rm.cacheInterstitial(YOUR_REVMOB_PLACEMENT_ID, new RmListener.Cache() {
            @Override
            public void onRmAdReceived() {
                Log.d("Revmob", "Interstitial Ready to be Displayed");}
            @Override
            public void onRmAdNotReceived(String message) {
                Log.d("Revmob", "Interstitial NotReceived with error: " + message);}});
    }

    public void showInterstitial(){
        if(Rm.isInterstitialLoaded(YOUR_REVMOB_PLACEMENT_ID)) {
            Rm.showInterstitial(this, YOUR_REVMOB_PLACEMENT_ID, new RmListener.Show() {
                @Override
                public void onRmAdDisplayed() {
                    Log.d("Revmob", "Interstitial Displayed");}
                @Override
                public void onRmAdFailed(String message) {
                    Log.d("Revmob", "Interstitial Not Failed to Load");}
                @Override
                public void onRmAdDismissed() {
                    Log.d("Revmob", "Interstitial Dismissed");}
                @Override
                public void onRmAdClicked() {
                    Log.d("Revmob", "Interstitial Clicked");}});}}


    /**
     * Fetches url through Glide and re-encodes it as JPEG at quality 100. It then writes the
     * result into the app-named folder on a background thread and sends it with an ACTION_SEND
     * intent.
     */
    public void DownloadImage(String url)
    {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Downloading, Please wait...");
        // The dialog is cancelable, so the user can dismiss it while Glide and the file write keep
        // running.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The name has seconds resolution, so two downloads within the same second get the same
        // name and the second overwrites the first.
        String fileName = getString(R.string.app_name)+ "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Glide decodes the link to a bitmap and compresses it to JPEG bytes at quality 100, so a
        // PNG or GIF link is also saved as .jpg.
        Glide
                .with(this)
                .load(url)
                .asBitmap()
                .toBytes(Bitmap.CompressFormat.JPEG, 100)
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(final byte[] resource, GlideAnimation<? super byte[]> anim) {
                        // The file write is moved off the thread that delivered the bytes onto an
                        // AsyncTask background thread.
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected String doInBackground(Void... params) {
                                File sdcard = Environment.getExternalStorageDirectory();
                                File file = new File(sdcard + "/" + getString(R.string.app_name) + "/"+ fileName + ".jpg");
                                File dir = file.getParentFile();
                                try {

                                    // mkdirs returns false when the folder already exists, so the
                                    // exists/isDirectory check separates that case from a real
                                    // failure.
                                    if (!dir.mkdirs() && (!dir.exists() || !dir.isDirectory())) {
                                        throw new IOException("Cannot ensure parent directory for file "
                                                + file);
                                    }
                                    BufferedOutputStream s = new BufferedOutputStream(
                                            new FileOutputStream(file));
                                    s.write(resource);
                                    s.flush();
                                    s.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                return file.getAbsolutePath();
                            }

                            @Override
                            protected void onPostExecute(String result)
                            {
                                // A failed write returns no path, so nothing is scanned or sent.
                                if (result == null) {
                                    Toast.makeText(getApplicationContext(),"Not Saved",Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    return;
                                }
                                Toast.makeText(getApplicationContext(),"Saved",Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                // The scan makes the new file visible to media apps; its result is
                                // only logged.
                                MediaScannerConnection.scanFile(MainActivity.this,
                                        new String[] { result }, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                File sdcard = Environment.getExternalStorageDirectory();
                                // Rebuilds the same path used in doInBackground from the captured
                                // fileName.
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sdcard + "/" + getString(R.string.app_name) + "/" + fileName + ".jpg")));
                                sharingIntent.setType("image/jpeg");
                                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(sharingIntent);


                            }
                        }.execute();


                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On a failed load only the dialog is closed, and no message is shown.
                        progressDialog.dismiss();
                    }
                });
    }


}
