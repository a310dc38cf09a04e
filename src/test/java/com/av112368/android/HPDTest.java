/*
 * Calls HPD.postForm directly against a local AdServer, with no AsyncTask, to check what it
 * returns: an entity that reads as the JSON start answer although the server sent it
 * gzip-compressed, and null when the device is offline or the manifest names no host.
 */
package com.av112368.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ads.server.AdServer;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HPDTest {
    private static final List<NameValuePair> START = List.of(new BasicNameValuePair("action", "start"));

    private Application app;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AdServer(Uri.parse(SP.getHost(app)).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postFormInflatesGzipAnswer() throws Exception {
        HttpEntity entity = HPD.postForm(START, app);
        // The header still says gzip, yet EntityUtils reads plain JSON, so the entity inflates the
        // body as it is read.
        assertEquals("gzip", entity.getContentEncoding().getValue());
        assertTrue(new JSONObject(EntityUtils.toString(entity)).has("optin_html"));
    }

    @Test
    public void postFormReturnsNullOfflineAndWithNoHost() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(HPD.postForm(START, app));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Deleting the host meta-data from the installed package info makes SP.getHost return
        // null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(SP.HOST);
        assertNull(HPD.postForm(START, app));
        // No form reached the server, so neither failing case opened a connection.
        assertEquals(0, server.forms().size());
    }
}
