/*
 * Starts turn-by-turn navigation in the maps app to an address built from four parts; it returns
 * nothing and only logs failures.
 */
package com.obbemex.andFFIs;

import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyMain;

public class AndTbtFFI {

    public static void doNavigation(String addressLine1, String addressCity, String addressState, String addressZip) {
        try {
            System.out.println("*********ENTERED TBT FFI**************");

            // Address parts are URL-encoded (a '#' or '&' stays part of the address) and joined with '+'.
            String stringUri = "google.navigation:q=a+"+Uri.encode(addressLine1)+"+"+Uri.encode(addressCity)+"+"+Uri.encode(addressState)+"+"+Uri.encode(addressZip);

            System.out.println("***************" + stringUri + "******************");
            Uri gmmIntentUri = Uri.parse(stringUri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limited to this one package; if it is not installed, startActivity throws
            // ActivityNotFoundException, which the catch below logs, and the caller gets no
            // signal.
            mapIntent.setPackage("com.google.android.apps.maps");
            // Required when starting from the application context rather than an activity.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KonyMain.getAppContext().startActivity(mapIntent);
        } catch (Exception e) {
            System.out.println("*********EXCEPTION "+e.getMessage());
        }

    }
}
