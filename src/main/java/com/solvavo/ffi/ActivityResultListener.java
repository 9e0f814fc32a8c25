/*
 * The parameters follow Activity.onActivityResult's: the request code, the result code and the
 * returned Intent.
 */
package com.solvavo.ffi;

import android.content.Intent;

/**
 * Told of the results that KonyMain's started activities give back.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
