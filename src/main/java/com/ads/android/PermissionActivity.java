/*
 * Requests runtime permissions from a transparent activity and starts ads once the user answers.
 * newIntent puts an action and an extra name rebuilt from encodedAction on the launching intent.
 * onCreate rebuilds the same two strings with the same arguments, and only on a matching action
 * requests the permissions from that extra with request code 1. When the answer arrives,
 * AdManager.startAds runs and the activity finishes, whatever was granted.
 */
package com.ads.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final byte[] encodedAction = new byte[]{51, 105, 98, -71, -12, 12, -6, -5, 9, -1, -11, 5, -2, 4, -12, 12, -6, 5};
    private static int flagA = 37;
    private static int flagB = 0;
    private static int flagC = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window leaves only the system permission prompt visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final String action = this.getIntent().getAction();
        byte length = (byte) -encodedAction[9];
        // Both sides call decodeString with identical arguments, so the action set in newIntent
        // matches here; changing one call without the other stops the request.
        if (action.equals(decodeString(length, length, (byte) (length - 1)).intern())) {
            int next = flagC + 21;
            flagB = next % 128;
            try {
                final Intent intent = this.getIntent();
                byte extraLength = (byte) (encodedAction[9] + 1);
                final String[] stringArrayExtra = intent.getStringArrayExtra(decodeString(extraLength, extraLength, extraLength).intern());
                // Request code 1 is not checked when the result comes back.
                ActivityCompat.requestPermissions(this, stringArrayExtra, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
                this.finish();
            } catch (Throwable t) {
                t.printStackTrace();
                this.finish();
            }
        }
    }

    /**
     * Builds the intent that onCreate accepts: the same action and extra names, from the same
     * table.
     */
    static Intent newIntent(Context context, String[] permissions) {
        // Must mirror the derivations in onCreate exactly, since the receiver compares the rebuilt
        // strings.
        byte length = (byte) -encodedAction[9];
        byte extraLength = (byte) (encodedAction[9] + 1);
        return new Intent(context, PermissionActivity.class)
                .setAction(decodeString(length, length, (byte) (length - 1)).intern())
                .putExtra(decodeString(extraLength, extraLength, extraLength).intern(), permissions);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Uses the application context because this activity finishes on the next line.
        AdManager.startAds(this.getApplicationContext());
        this.finish();
    }

    // Rebuilds a string from the packed byte table.
    private static String decodeString(final short length, final short start, final int initial) {
        // Produces length*6+5 bytes. The first value is initial*4+112, and each next one is value
        // + entry + 1, reading from 14 - start*10.
        int value = initial * 4 + 112;
        int index = 14 - start * 10;
        int size = length * 6 + 5;
        final byte[] key = encodedAction;
        final byte[] array = new byte[size];
        int last = size - 1;
        int pos = 0;
        if (key == null) {
            int next = flagB + 109;
            flagC = next % 128;
            value = value + index + 1;
            index++;
        }
        while (true) {
            array[pos] = (byte) value;
            if (pos == last) {
                return new String(array, 0);
            }
            byte delta = key[index];
            pos++;
            value = delta + value + 1;
            index++;
        }
    }
}
