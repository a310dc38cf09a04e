/*
 * Stand-in for the Android device that hosts the app: the README's start command. It starts the ad
 * server stand-in at the manifest's address, grants the manifest's permissions as an install would,
 * launches AdviatorAd under Robolectric, opens each activity the app starts, prints the app's log
 * and writes a PNG of each screen into target/.
 */
package com.example.jonkryl.radio_wg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ads.server.AdServer;
import com.av112368.android.SP;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        AdServer server = new AdServer(Uri.parse(SP.getHost(app)).getPort());
        try {
            // INTERNET and ACCESS_NETWORK_STATE are normal permissions: an install grants them.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Activity activity = Robolectric.buildActivity(AdviatorAd.class).setup().get();
            for (int screen = 1; activity != null; screen++) {
                settle();
                snapshot(activity.getWindow().getDecorView(), screen + "-" + activity.getLocalClassName());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity)
                    snapshot(dialog.getWindow().getDecorView(), screen + "-" + activity.getLocalClassName() + "-dialog");
                Intent next = shadowOf(app).getNextStartedActivity();
                activity = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the background work and the main looper run until the app is quiet. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void snapshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/" + name + ".png");
    }
}
