/*
 * Drives keychain save, retrieve and remove from scripts and reads the return codes from the
 * alert. It then opens the SharedPreferences file the keychain writes to check that a saved secret
 * is stored encrypted, not as plain text.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import com.solvavo.android.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeychainTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static String alerted() {
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    // J12: a secret is saved encrypted, retrieved, removed; then it is not found.
    @Test
    public void savesRetrievesAndRemovesASecret() throws Exception {
        AppHarness.start("var r = [keychain.save({identifier: 'pin', securedata: 's3cret'}),\n"
                + "    keychain.save({identifier: 'other', securedata: 'kept s3cret'})];\n"
                + "var entry = keychain.retrieve({identifier: 'pin'});\n"
                + "r.push(entry.identifier + '=' + entry.securedata, keychain.remove({identifier: 'pin'}),\n"
                + "    JSON.stringify(keychain.retrieve({identifier: 'pin'})), keychain.remove({identifier: 'pin'}));\n"
                + "alert(r.join(' '));");
        // Success gives 0, retrieving a removed entry gives [], and removing it again gives
        // -25300.
        assertEquals("0 0 pin=s3cret 0 [] -25300", alerted());
        // The preferences file is named by the decimal hashCode of the package name followed by
        // "KonyKeychain".
        String name = "" + (RuntimeEnvironment.getApplication().getPackageName() + "KonyKeychain").hashCode();
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString("other", "");
        assertFalse(stored.contains("s3cret"));
        // The stored value lacks the secret's text and decodes from Base64 to 256 bytes.
        assertEquals(256, Base64.decode(stored, Base64.DEFAULT).length);
    }

    // The limit is 245 bytes of UTF-8, not 245 characters; bad input gives -50.
    @Test
    public void returnCodes() throws Exception {
        AppHarness.start("var big = new Array(247).join('x'), wide = new Array(131).join('\\u00e9');\n"
                + "alert([keychain.save({identifier: 'k', securedata: big}), keychain.save({identifier: 'k', securedata: wide}),\n"
                + "    keychain.save({securedata: 'x'}), keychain.retrieve({identifier: 5}), keychain.remove('k'),\n"
                + "    keychain.save()].join(' '));");
        // A missing identifier, a numeric identifier, a string instead of an object and no
        // argument at all each give -50.
        assertEquals("-25311 -25311 -50 -50 -50 -50", alerted());
    }
}
