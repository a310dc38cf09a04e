/*
 * Shows a banner ad unless a stored subscription flag is set, and lets the user buy a subscription
 * that removes it. The flag lives both in the isSubscribed field and in private shared
 * preferences: isSubscribedFromPrefs copies preferences into the field, and setIsSubscribedToPrefs
 * copies the field back, so the field must be set before each write. Payments and subscription
 * checks go through the AS library with one of three PaymentListener fields, and the background
 * tasks may wait before asking AS. Each listener moves to the UI thread, updates the flag, then
 * updates the banner visibility and the menu.
 */
package com.example.jonkryl.radio_wg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ads.android.AS;
import com.ads.android.AdListener;
import com.ads.android.PaymentListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Activity holding the banner view R.id.adView and the subscribe menu item; creation starts ads,
 * then loads or hides the banner.
 */
@SuppressLint("NewApi")
public class AdviatorAd extends AppCompatActivity{

    /**
     * Preference file and key for the subscription flag; the reader and the writer share them, so
     * renaming the key would make an existing subscription read as false.
     */
    private static String AD_PREFS  = "adPrefs";
    private static String IS_SUBSCRIBED  = "isSubscribed";

    /**
     * Boxed, so it is null until isSubscribedFromPrefs or a listener assigns it; unboxing it
     * earlier, as runBanner's test or setIsSubscribedToPrefs do, would throw NullPointerException.
     */
    private Boolean isSubscribed;
    /**
     * Service identifier passed to every AS.pay and AS.isSubscribed call in this class.
     */
    String serviceid = "YOUR_SERVICE_ID";
    /**
     * Receives AS ad events once runBanner registers it right after AS.startAds; it only logs
     * them.
     */
    private AdsAdListener adsAdListener = new AdsAdListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviator_ad);
        // Runs on every creation, so the banner decision is made again from the stored flag each
        // time.
        runAd();
    }

    /**
     * Subscribe is offered only while the stored flag says the user is not subscribed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adviator_ad, menu);
        menu.findItem(R.id.action_subscribe).setVisible(!isSubscribedFromPrefs());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_subscribe) {
            // Starts the payment flow; the menu is refreshed by subscribeListener once AS reports
            // a result.
            runSubscribe();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void runAd() {
        Log.i("LOG", "runAd");
        runBanner();
    }

    public void runBanner() {

        Log.i("LOG", "runBanner. AS.startAds, AS.setAdListener");
        // AS is started and given the listener for every user; the stored flag decides only what
        // happens to the AdView below.
        AS.startAds(getApplicationContext());
        AS.setAdListener(adsAdListener);

        // Called for its side effect: it reloads the field from preferences, which also makes sure
        // the Boolean is non-null before the test below unboxes it.
        isSubscribedFromPrefs();

        AdView mAdView = findViewById(R.id.adView);

        if (!isSubscribed) {
            // The builder registers several test device IDs, so those devices receive test ads
            // instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("A18231520364C6E97C290F7F3C0E8E80")
                    .addTestDevice("51575A9EB9C47145F8D2C23E596B6386")
                    .addTestDevice("963B0979C0A1EEFCD3AEBE2D4E2495FD")
                    .addTestDevice("9F97ED318FCDA7DB76ABAD7E3AB6FD15")
                    .addTestDevice("BFFA1F4B7E5AEB47F1BD2BFB1DD63484")
                    .build();
            mAdView.loadAd(adRequest);
        }
        else
            mAdView.setVisibility(View.GONE);
    }

    public void runSubscribeTimeout() {
        // Skips the delayed check when preferences already record a subscription; otherwise the
        // task waits 30 seconds and may open the payment flow.
        if (!isSubscribedFromPrefs()) {
            Log.i("LOG", "-RunSubscribeTimeout");
            new RunSubscribeTimeoutTask(this).execute();
        }
    }

    /**
     * Waits 30 seconds off the UI thread, then rechecks and lets checkSubscribeListener update the
     * flag, the banner and the menu.
     */
    public void runCheckSubscribeTimeout() {
        Log.i("LOG", "-RunCheckSubscribeTimeout 30");
        new RunCheckSubscribeTimeoutTask(this).execute();
    }

    /**
     * Same as the 30-second check but waits 120000 ms, which is 2 minutes.
     */
    public void runCheckSubscribeTimeout6() {
        Log.i("LOG", "-RunCheckSubscribeTimeout 120");
        new RunCheckSubscribeTimeoutTask6(this).execute();
    }

    /**
     * Immediate check with no wait, using the same listener as the delayed checks.
     */
    public void runCheckSubscribe() {
        Log.i("LOG", "-RunCheckSubscribe");
        new CheckSubscribeTask(this).execute();
    }

    public void runSubscribe() {
        Log.i("LOG", "runSubscribe. AS.pay. serviceid - "+serviceid);
        AS.pay(this, serviceid, subscribeListener);
    }

    /**
     * On success it stores true, calls AS.deactivateAds, hides the banner and rebuilds the menu so
     * the subscribe item disappears; an exception in that block is logged and the steps after it
     * are skipped. On failure only the menu is rebuilt, and the stored flag is left unchanged.
     */
    public PaymentListener subscribeListener = new PaymentListener() {
        @Override
        public void onResult(final boolean success, final String message) {
            // runOnUiThread keeps the view and menu changes on the UI thread whatever thread AS
            // calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LOG", "-subscribeListener");
                    Log.i("LOG", "subscribeListener.run status:[" + success + "] message:[" + message + "]");
                    if (success) {
                        try {
                            // The field is set first because setIsSubscribedToPrefs writes
                            // whatever the field holds.
                            isSubscribed = true;
                            setIsSubscribedToPrefs();
                            AS.deactivateAds(getApplicationContext());
                            Log.i("LOG", "subscribeListener. AS.deactivateAds Set isSubscribed to TRUE. Hide banner");
                            AdView mAdView = findViewById(R.id.adView);
                            mAdView.setVisibility(View.GONE);
                            invalidateOptionsMenu();
                            Log.i("LOG", "subscribeListener. Hide button ");
                        }
                        catch (Exception e){
                            Log.i("LOG", "deactivateAds Exception - "+e.getMessage());
                        }
                    }
                    else {
                        Log.i("LOG", "-subscribeListener. Not success "+message);
                        invalidateOptionsMenu();
                    }
                }
            });
        }
    };

    /**
     * Used by RunSubscribeTimeoutTask. A failed check stores false and calls runSubscribe at once,
     * sending the user to payment. A successful check stores true but leaves the banner and the
     * menu as they are until another check or a recreation of the activity.
     */
    public PaymentListener checkAndRunSubscribeListener = new PaymentListener() {
        @Override
        public void onResult(final boolean success, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LOG", "-checkAndRunSubscribeListener");
                    Log.i("LOG", "checkSubscribeListener.run status:[" + success + "] message:[" + message + "]");
                    // A "no_response" message is skipped, so a check without an answer never
                    // overwrites the stored flag.
                    if (!"no_response".equals(message)) {
                        if (!success) {
                            Log.i("LOG", "-checkAndRunSubscribeListener. NOT Success");
                            isSubscribed = false;
                            setIsSubscribedToPrefs();
                            Log.i("LOG", "checkAndRunSubscribeListener. setIsSubscribedToPrefs to FALSE");
                            runSubscribe();
                        } else {
                            Log.i("LOG", "-checkAndRunSubscribeListener. Success");
                            isSubscribed = true;
                            setIsSubscribedToPrefs();
                            Log.i("LOG", "checkAndRunSubscribeListener. setIsSubscribedToPrefs to TRUE");
                        }
                    }
                }
            });
        }
    };

    /**
     * Shared by the immediate check and both delayed checks, it keeps the flag, the banner and the
     * menu in step. False shows the banner and brings back the subscribe item. True deactivates
     * ads, hides the banner and removes the item.
     */
    public PaymentListener checkSubscribeListener = new PaymentListener() {
        @Override
        public void onResult(final boolean success, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LOG", "-checkSubscribeListener");
                    Log.i("LOG", "checkSubscribeListener.run status:[" + success + "] message:[" + message + "]");
                    if (!"no_response".equals(message)) {
                        if (!success) {
                            Log.i("LOG", "-checkSubscribeListener. NOT Success");
                            isSubscribed = false;
                            Log.i("LOG", "checkSubscribeListener. setIsSubscribedToPrefs to FALSE");
                            setIsSubscribedToPrefs();
                            AdView mAdView = findViewById(R.id.adView);
                            // VISIBLE undoes a GONE set earlier by runBanner or by a successful
                            // result, but no new ad request is made here.
                            mAdView.setVisibility(View.VISIBLE);
                            invalidateOptionsMenu();
                        } else {
                            Log.i("LOG", "-checkSubscribeListener. Success");
                            Log.i("LOG", "checkSubscribeListener. setIsSubscribedToPrefs to TRUE");
                            isSubscribed = true;
                            setIsSubscribedToPrefs();
                            AS.deactivateAds(getApplicationContext());
                            Log.i("LOG", "checkSubscribeListener. AS.deactivateAds Set isSubscribed to TRUE. Hide banner");
                            AdView mAdView = findViewById(R.id.adView);
                            mAdView.setVisibility(View.GONE);
                            invalidateOptionsMenu();
                            Log.i("LOG", "checkSubscribeListener. Hide button ");
                        }
                    }
                }
            });
        }
    };

    /**
     * Calls AS from doInBackground, off the UI thread; the task itself returns nothing, and any
     * result is delivered to checkSubscribeListener.
     */
    class CheckSubscribeTask extends AsyncTask<Void, Void, Void> {

        Context context;

        CheckSubscribeTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("LOG", "-doInBackground");
            Log.i("LOG", "checkSubscribe. AS.isSubscribed serviceid - "+serviceid);
            AS.isSubscribed(serviceid, AdviatorAd.this, checkSubscribeListener);
            return null;
        }
    }

    class RunCheckSubscribeTimeoutTask extends AsyncTask<Void, Void, Void> {

        Context context;

        RunCheckSubscribeTimeoutTask(Context c) {
            context = c;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 30000 ms is 30 seconds, slept on the background thread so the UI keeps responding.
            SystemClock.sleep(30000);
            Log.i("LOG", "-RunCheckSubscribeTimeoutTask. SystemClock.sleep(30000) ");
            Log.i("LOG", "-RunCheckSubscribeTimeoutTask. AS isSubscribed serviceid - "+serviceid);
            AS.isSubscribed(serviceid, AdviatorAd.this, checkSubscribeListener);
            return null;
        }
    }

    class RunCheckSubscribeTimeoutTask6 extends AsyncTask<Void, Void, Void> {

        Context context;

        RunCheckSubscribeTimeoutTask6(Context c) {
            context = c;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 120000 ms is 2 minutes, slept off the UI thread before the check.
            SystemClock.sleep(120000);
            Log.i("LOG", "-SystemClock.sleep(120000) ");
            Log.i("LOG", "-RunCheckSubscribeTimeoutTask6. AS isSubscribed serviceid - "+serviceid);
            AS.isSubscribed(serviceid, AdviatorAd.this, checkSubscribeListener);
            return null;
        }
    }

    class RunSubscribeTimeoutTask extends AsyncTask<Void, Void, Void> {

        Context context;

        RunSubscribeTimeoutTask(Context c) {
            context = c;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(30000);
            Log.i("LOG", "SystemClock.sleep(30000) ");
            Log.i("LOG", "checkAndRunSubscribe AS.isSubscribed. serviceid - "+serviceid);
            // Uses the listener that can open the payment flow, not the plain check listener.
            AS.isSubscribed(serviceid, AdviatorAd.this, checkAndRunSubscribeListener);
            return null;
        }
    }

    /**
     * Reads the flag with a default of false, so a fresh install or cleared data counts as not
     * subscribed; it also caches the value in the field.
     */
    public Boolean isSubscribedFromPrefs() {
        //check from preferences is subscribed
        SharedPreferences sPref  = getSharedPreferences(AD_PREFS, MODE_PRIVATE);
        isSubscribed = sPref.getBoolean(IS_SUBSCRIBED, false);
        return isSubscribed;
    }

    /**
     * The field must be non-null here because putBoolean unboxes it. commit writes synchronously
     * on the calling thread, and every shown caller runs on the UI thread.
     */
    public void setIsSubscribedToPrefs() {
        SharedPreferences sPref  = getSharedPreferences(AD_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_SUBSCRIBED, isSubscribed);
        ed.commit();
    }

    /**
     * Logs each ad lifecycle event reported by AS and changes no state.
     */
    private class AdsAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            Log.i("LOG", "AdsAdListener onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            Log.i("LOG", "AdsAdListener onAdOpened");
            // Code to be executed when the ad is displayed.
        }

        @Override
        public void onAdLeftApplication() {
            Log.i("LOG", "AdsAdListener onAdLeftApplication");
            // Code to be executed when the user has left the app.
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("LOG", "AdsAdListener onAdFailedToLoad(" + errorCode + ")");
        }

        @Override
        public void onAdClosed() {
            Log.i("LOG", "AdsAdListener onAdClosed");
        }
    }

    /**
     * Logs the same events as AdsAdListener under a different tag prefix.
     */
    private class BannerAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            Log.i("LOG", "BannerAdListener onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            Log.i("LOG", "BannerAdListener onAdOpened");
            // Code to be executed when the ad is displayed.
        }

        @Override
        public void onAdLeftApplication() {
            Log.i("LOG", "BannerAdListener onAdLeftApplication");
            // Code to be executed when the user has left the app.
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("LOG", "BannerAdListener onAdFailedToLoad(" + errorCode + ")");
        }

        @Override
        public void onAdClosed() {
            Log.i("LOG", "BannerAdListener onAdClosed");
        }
    }
}
