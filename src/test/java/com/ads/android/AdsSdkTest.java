/*
 * Drives the SDK end to end under Robolectric against a local AdServer: the permission check, the
 * start request, the consent dialog and its stored choice, and what the app's AdListener hears.
 * Background tasks run inline on the calling thread, but their results are posted to the main
 * looper, so each test calls idle before asserting on them. The listener records each callback as
 * a string in heard, so tests can compare the exact sequence.
 */
package com.ads.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ads.server.AdServer;
import com.av112368.android.SP;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    private Application app;
    private AdServer server;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server listens on the port of the host named in the manifest meta-data, so HPD's
        // posts reach it; that host must carry an explicit port.
        server = new AdServer(Uri.parse(SP.getHost(app)).getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AS.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                heard.add("failed " + errorCode);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts ads for the first time, and opens the consent screen that they start. */
    private ConsentActivity openConsent() {
        // Granting both permissions lets AS.startAds skip PermissionActivity; with no stored
        // opt-in, the start answer then launches ConsentActivity.
        shadowOf(app).grantPermissions(PERMISSIONS);
        AS.startAds(app);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        // The consent screen is built from the very intent the SDK started, then created, started
        // and resumed by setup.
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search returning the first view of the given type whose id matches, or null;
     * asking for TextView also matches a Button, since Button extends it.
     */
    private static <T extends View> T find(View view, Class<T> type, int id) {
        if (type.isInstance(view) && view.getId() == id)
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, id);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private Boolean storedOptin() {
        // Three states: null when no choice was ever stored, otherwise the stored boolean, so a
        // test can tell declining from never answering.
        return SharedPrefs.get(app).contains(Config.optinKey) ? SharedPrefs.get(app).getBoolean(Config.optinKey, false) : null;
    }

    private String postedChoice() {
        // The result value of the first form that carried one, or null when no choice reached the
        // server.
        return server.forms().stream().filter(form -> form.containsKey(Config.resultKey))
                .map(form -> form.get(Config.resultKey)).findFirst().orElse(null);
    }

    @Test
    public void startAdsAsksConsentFirstAndLoadsAdsOnceOptedIn() {
        openConsent();
        // The server's start page always holds a link, so this shows the page was stored before
        // any consent was given.
        assertTrue(SharedPrefs.getOptinHtml(app).contains("<a href="));
        assertTrue(heard.isEmpty());
        // Opting in stores true and reruns startAds; now the opt-in key exists, so the answer,
        // which holds an ad, reaches onAdLoaded instead of reopening consent.
        AdManager.setOptin(true);
        idle();
        assertEquals(List.of("loaded"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startAdsWithServerDownFailsToLoad() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With no server, HPD yields no entity, the task passes null, and parse gives null, so the
        // listener gets error 2 and no consent screen opens.
        server.stop();
        AS.startAds(app);
        idle();
        assertEquals(List.of("failed " + AdManager.ERROR_NO_RESPONSE), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startAdsDoesNothingOnceDeactivated() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The ads-off flag makes AdManager.startAds return before posting, so the server records
        // no form at all.
        AS.deactivateAds(app);
        AS.startAds(app);
        idle();
        assertTrue(server.forms().isEmpty());
        assertTrue(heard.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionScreenRequestsTheMissingPermissionsThenStartsAds() {
        // Nothing is granted here, so the missing list is every permission the manifest requests;
        // the assertion below shows these are exactly the two in PERMISSIONS, in that order.
        AS.startAds(app);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(server.forms().isEmpty());

        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Once both come back granted, the activity starts ads itself, whose first form is the
        // start request, and closes.
        assertEquals(Config.startAction, server.forms().get(0).get(Config.actionKey));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentScreenShowsStoredPageAndOpensItsLinkOutside() {
        ConsentActivity activity = openConsent();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Config.optinTitle, shadowOf(dialog).getTitle());
        WebView webView = find(dialogView(), WebView.class, View.NO_ID);
        String page = SharedPrefs.getOptinHtml(app);
        assertEquals(page, shadowOf(webView).getLastLoadData().data);

        // (?s) lets the pattern span line breaks; the greedy prefix keeps the last href in the
        // page, here its only one.
        String link = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Returning true means the WebView does not load the link itself; an intent with no
        // component opens it outside the app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(link), opened.getData());
        assertNull(opened.getComponent());
    }

    @Test
    public void acceptIsStoredPostedAndAnswered() {
        ConsentActivity activity = openConsent();
        // Dialog buttons are looked up by the DialogInterface constant used as their view id.
        find(dialogView(), Button.class, DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, storedOptin());
        // The server echoes the posted choice in its message and the toast shows that message, so
        // the test need not know which value was sent.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(postedChoice()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineIsStoredPostedAndAnswered() {
        ConsentActivity activity = openConsent();
        find(dialogView(), TextView.class, DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Boolean.FALSE, storedOptin());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(postedChoice()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineChoiceIsOnlyStored() {
        ConsentActivity activity = openConsent();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Config.canReport false, so the choice is stored but never
        // posted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        find(dialogView(), TextView.class, DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Boolean.FALSE, storedOptin());
        assertNull(postedChoice());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choiceWithoutAnswerStillFinishes() {
        ConsentActivity activity = openConsent();
        // With the server down the choice is still stored, no toast appears because no message
        // came back, and the screen still closes.
        server.stop();
        find(dialogView(), Button.class, DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, storedOptin());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyClosesConsentScreen() {
        ConsentActivity activity = openConsent();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is consumed: the dialog is dismissed and the activity finishes without storing a
        // choice, so the opt-in stays unanswered.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(storedOptin());
    }
}
