/*
 * Shows a full-screen signature pad in reverse landscape and reports the result once through the
 * static callback AndSignFFI.cb, which AndSignFFI.onClickActivityJS sets before it starts this
 * activity. The layout is built in code: a prompt, the signature view beneath it, and Clear,
 * Cancel and Done buttons along the bottom. Clear only wipes the pad. Cancel, Done and Back each
 * call the callback and then finish the activity. Cancel and Back send a one-element array holding
 * null; Done sends the signature as Base64 PNG text, or that same null array when there is no
 * bitmap.
 */
package com.obbemex.andFFIs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.ffi.ActivityResultListener;

import java.io.ByteArrayOutputStream;

public class AndActivityFFI extends Activity {
    /**
     * Created in onCreate and read by the Clear and Done handlers, which can only run after
     * onCreate has finished.
     */
    SignatureClass mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        RelativeLayout rl = new RelativeLayout(this);

        TextView txt = new TextView(this);
        txt.setText("Please sign in the box below...");
        // Fixed ids let siblings anchor to each other with RelativeLayout rules, and let
        // onBackPressed find the Cancel button as id 4, so they must stay distinct.
        txt.setId(1);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
        rlp.setMargins(25, 25, 25, 25);

        rl.addView(txt, rlp);

        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                        new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anchored below the prompt and stretched to the parent's bottom, so the pad fills the
        // space between them; the 175 bottom margin leaves the button row uncovered.
        rlp2.addRule(RelativeLayout.BELOW, txt.getId());
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp2.setMargins(25, 0, 25, 175);

        mSignature = new SignatureClass(this, null);
        mSignature.setBackgroundColor(Color.WHITE);
        mSignature.setId(2);
        rl.addView(mSignature, rlp2);

        Button b = new Button(this);
        b.setText("Clear");
        b.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Only wipes the pad; the callback is not called and the activity stays open.
                mSignature.clear();
            }
        });
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp3.setMargins(25, 0, 0, 25);
        b.setId(3);
        rl.addView(b, rlp3);

        b = new Button(this);
        b.setText("Cancel");
        b.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The same one-element null array that Done sends for a missing bitmap, so the
                    // callback sees both cases alike; if cb is still null, the
                    // NullPointerException is caught and logged.
                    AndSignFFI.cb.execute(new Object[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the screen closes even when the callback throws.
                    finish();
                }
            }
        });
        rlp3 = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp3.setMargins(0, 0, 0, 25);
        b.setId(4);
        rl.addView(b, rlp3);

        b = new Button(this);
        b.setText("Done");
        b.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    Bitmap bm = mSignature.getSignatureBitmap();
                    // A null bitmap is answered exactly like Cancel.
                    if(bm == null) {
                        AndSignFFI.cb.execute(new Object[1]);
                    } else {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteArray = baos.toByteArray();
                        // DEFAULT wraps the output with line breaks, so the receiver gets
                        // multi-line text.
                        String base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        AndSignFFI.cb.execute(new Object[]{base64Image});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });
        rlp3 = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Lines Done up with the pad's right edge, which relies on the pad's id set above.
		rlp3.addRule(RelativeLayout.ALIGN_RIGHT, mSignature.getId());
		rlp3.setMargins(0, 0, 0, 25);
        b.setId(5);
        rl.addView(b, rlp3);

        setContentView(rl);
    }

    @Override
    public void onBackPressed() {
        // Back answers as Cancel does.
        findViewById(4).performClick();
    }

    /**
     * Only logs the request and result codes; nothing in this file registers it.
     */
    public class ActivityListenerJS implements ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("Activity returned back to KonyMain with requestCode and resultCode:" + requestCode + "&" + resultCode);
        }
    }
}
