/*
 * Static helpers that native code calls on the script VM: making objects of script classes,
 * pinning handles, and a reversible AES transform of stored bytes.
 */
package com.solvavo.vmintf;

import android.provider.Settings;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Native-side services of the script VM.
 */
public final class KonyJSVM {
    private KonyJSVM() {
    }

    /**
     * Makes an object of the script class className (as new className(args...) would).
     */
    public static KonyJSObject createJSObject(String className, Object[] args) {
        // This goes to the calling thread's VM, so a worker makes objects of its own VM's classes.
        return KonyJavaScriptVM.vm().create(className, args);
    }

    /**
     * Keeps the script object of handle alive until disposePersistent; gives the handle to
     * dispose.
     */
    public static long createPersistent(long handle) {
        // Handles are pinned in the app's VM only, even when a worker thread calls this.
        KonyJavaScriptVM.instance.persistent.put(handle, Boolean.TRUE);
        return handle;
    }

    public static void disposePersistent(long handle) {
        KonyJavaScriptVM.instance.persistent.remove(handle);
    }

    /**
     * The VM's reversible transform of stored data: mode 1 encodes, mode 0 decodes. Kind 2 is
     * AES under a key of this device and app, so stored data does not read back elsewhere.
     */
    public static byte[] parseData(byte[] data, int mode, int kind) {
        try {
            // Every kind is AES; the kind only changes the key, because it ends the seed after the
            // package name and device id.
            String seed = KonyMain.getAppContext().getPackageName() + Settings.Secure.getString(
                    KonyMain.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID) + kind;
            // The key is the first 16 bytes of the seed's SHA-256, so AES-128. The same device,
            // app and kind always give the same key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Any mode other than 1 decrypts. A wrong key or damaged data surfaces as an
            // IllegalStateException.
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Native signal handling comes with the native engine library; the Rhino engine of this build
     * has no native code, so there is nothing to register.
     */
    public static void registerSignalHandler() {
    }
}
