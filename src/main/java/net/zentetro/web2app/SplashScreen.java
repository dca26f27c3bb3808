package net.zentetro.web2app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the splash for 5 seconds, then the interstitial if it has loaded by then; otherwise it
 * goes straight to MainActivity.
 */
public class SplashScreen extends Activity {

    InterstitialAd mInterstitialAd;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        mInterstitialAd = new InterstitialAd(SplashScreen.this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad_key));


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("CC5F2C72DF2B356BBF0DA198")
                .build();

        mInterstitialAd.loadAd(adRequest);

        // The interval equals the duration, so onTick does no work and only onFinish matters.
        timer = new CountDownTimer(5000,5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    // finish removes the splash from the back stack, so Back from MainActivity does
                    // not return to it.
                    finish();
                    startActivity(i);
                }
            }
        }.start();

        // Closing the ad also leads to MainActivity, so both timer paths end there.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                finish();
                startActivity(i);
            }
        });
    }

    // Closing the splash (Back) stops the timer, so neither the ad nor MainActivity opens
    // afterwards.
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
