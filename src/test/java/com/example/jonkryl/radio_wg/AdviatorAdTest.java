/*
 * Exercises the app's AdviatorAd activity with the SDK against a local AdServer: the banner and
 * subscribe menu item, starting ads, payment, subscription checks and the delays of scheduled
 * checks. The activity keeps its subscription flag under isSubscribed in the adPrefs preferences,
 * which tests seed before launch and read afterwards. The server counts SERVICE_ID as paid only
 * after markPaid. Tasks run inline and their results wait on the main looper, so idle follows each
 * step.
 */
package com.example.jonkryl.radio_wg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ads.android.AS;
import com.ads.android.AdManager;
import com.ads.android.ConsentActivity;
import com.ads.server.AdServer;
import com.av112368.android.SP;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdviatorAdTest {
    /**
     * The activity must post this exact service id, since tests mark it paid and expect the
     * activity to see it as paid.
     */
    private static final String SERVICE_ID = "YOUR_SERVICE_ID";

    private Application app;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AdServer(Uri.parse(SP.getHost(app)).getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both permissions are granted up front so starting ads never goes through
        // PermissionActivity.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdviatorAd launch(boolean storedSubscriber) {
        // The flag is written before the activity is built, so it already sees a stored subscriber
        // when it starts.
        if (storedSubscriber)
            prefs().edit().putBoolean("isSubscribed", true).commit();
        AdviatorAd activity = Robolectric.buildActivity(AdviatorAd.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("adPrefs", Context.MODE_PRIVATE);
    }

    private boolean storedFlag() {
        return prefs().getBoolean("isSubscribed", false);
    }

    private static int banner(AdviatorAd activity) {
        return activity.findViewById(R.id.adView).getVisibility();
    }

    private static boolean offersSubscribe(AdviatorAd activity) {
        // A fresh menu is filled by onCreateOptionsMenu on each call, so the item's visibility
        // reflects the activity's state at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_subscribe).isVisible();
    }

    private long requests(String action) {
        return server.forms().stream().filter(form -> action.equals(form.get("action"))).count();
    }

    @Test
    public void startLoadsBannerAndStartsAdsWithTheActivitysListener() {
        AdviatorAd activity = launch(false);
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // This AdView sets a background only in loadAd, so a background shows the banner was
        // requested.
        assertNotNull(adView.getBackground());
        assertTrue(offersSubscribe(activity));
        assertEquals(1, requests("start"));
        // The first start asks for consent; once the user opts in, the activity's listener hears the ad.
        assertEquals(ConsentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AdManager.setOptin(true);
        idle();
        // The activity's listener reports through log tag LOG, so this line shows that listener,
        // not one set by the test, heard the ad.
        assertTrue(ShadowLog.getLogsForTag("LOG").stream().anyMatch(log -> log.msg.equals("AdsAdListener onAdLoaded")));
    }

    @Test
    public void startHidesBannerForStoredSubscriber() {
        AdviatorAd activity = launch(true);
        assertEquals(View.GONE, banner(activity));
        assertFalse(offersSubscribe(activity));
    }

    @Test
    public void subscribeUnpaidKeepsBannerAndMenuItem() {
        AdviatorAd activity = launch(false);
        // Without markPaid the pay answer says not paid, so the flag stays false and the banner
        // and item remain.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_subscribe));
        idle();
        assertEquals(1, requests("pay"));
        assertFalse(storedFlag());
        assertEquals(View.VISIBLE, banner(activity));
        assertTrue(offersSubscribe(activity));
    }

    @Test
    public void subscribePaidHidesBannerAndMenuItemAndDeactivatesAds() {
        server.markPaid(SERVICE_ID);
        AdviatorAd activity = launch(false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_subscribe));
        idle();
        assertTrue(storedFlag());
        assertEquals(View.GONE, banner(activity));
        assertFalse(offersSubscribe(activity));
        // The start count stays at one, so the paid answer turned ads off and this start posted
        // nothing.
        AS.startAds(activity);
        idle();
        assertEquals(1, requests("start"));
    }

    @Test
    public void checkNowFollowsTheServer() {
        AdviatorAd activity = launch(true);
        // The check follows the server either way: a stored true is cleared when the server says
        // not paid.
        activity.runCheckSubscribe();
        idle();
        assertFalse(storedFlag());
        assertEquals(View.VISIBLE, banner(activity));

        server.markPaid(SERVICE_ID);
        activity.runCheckSubscribe();
        idle();
        assertTrue(storedFlag());
        assertEquals(View.GONE, banner(activity));
    }

    @Test
    public void checkNowWithoutAnswerKeepsTheState() {
        AdviatorAd activity = launch(true);
        // With no server the listener gets false with the no_response message; the activity keeps
        // its stored state rather than treating that as unpaid.
        server.stop();
        activity.runCheckSubscribe();
        idle();
        assertTrue(ShadowLog.getLogsForTag("LOG").stream()
                .anyMatch(log -> log.msg.equals("checkSubscribeListener.run status:[false] message:[no_response]")));
        assertTrue(storedFlag());
        assertEquals(View.GONE, banner(activity));
    }

    @Test
    public void delayedChecksRunAfterTheirDelays() {
        AdviatorAd activity = launch(true);
        long start = SystemClock.uptimeMillis();
        activity.runCheckSubscribeTimeout();
        idle();
        // Idling ran the delayed check, and the clock shows it waited at least 30 000 ms; the
        // second variant below waits at least 120 000 ms.
        assertTrue(SystemClock.uptimeMillis() - start >= 30000);
        assertFalse(storedFlag());
        assertEquals(View.VISIBLE, banner(activity));

        server.markPaid(SERVICE_ID);
        start = SystemClock.uptimeMillis();
        activity.runCheckSubscribeTimeout6();
        idle();
        assertTrue(SystemClock.uptimeMillis() - start >= 120000);
        assertTrue(storedFlag());
        assertEquals(View.GONE, banner(activity));
    }

    @Test
    public void delayedCheckAndPayAsksForPaymentWhenUnpaid() {
        AdviatorAd activity = launch(false);
        long start = SystemClock.uptimeMillis();
        activity.runSubscribeTimeout();
        idle();
        assertTrue(SystemClock.uptimeMillis() - start >= 30000);
        // The key now exists but holds false, and exactly one status and one pay request were
        // sent.
        assertTrue(prefs().contains("isSubscribed"));
        assertFalse(storedFlag());
        assertEquals(1, requests("status"));
        assertEquals(1, requests("pay"));
    }

    @Test
    public void delayedCheckAndPaySchedulesNothingForStoredSubscriber() {
        AdviatorAd activity = launch(true);
        long start = SystemClock.uptimeMillis();
        activity.runSubscribeTimeout();
        idle();
        // The clock did not move and no status request went out, so a stored subscriber schedules
        // nothing.
        assertEquals(start, SystemClock.uptimeMillis());
        assertEquals(0, requests("status"));
    }
}
