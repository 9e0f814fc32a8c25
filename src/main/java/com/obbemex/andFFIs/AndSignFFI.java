package com.obbemex.andFFIs;

import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

public class AndSignFFI {
    public static Function cb;

    public static void onClickActivityJS(final Function callback) {
        System.out.println("*********ENTERED FFI**************");
        // Overwritten on each call, so a second call before the first screen closes sends its
        // result to the newer callback.
        cb = callback;
        Context context = KonyMain.getAppContext();
        Intent startIntent = new Intent(context, AndActivityFFI.class);
        // Required because the start comes from an application context, not an activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("*********STARTING ACTIVITY**************");
        context.startActivity(startIntent);
    }
}
