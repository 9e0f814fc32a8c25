/*
 * Stores string secrets in a private SharedPreferences file, each value encrypted with an RSA key
 * pair held in the Android KeyStore and saved as Base64 under its identifier. putSecureEntry
 * encrypts with the certificate's public key and getSecureEntry decrypts with the private key;
 * removeSecureEntry deletes the stored value without decrypting it. The preferences, key store,
 * key entry and both keys are cached in static fields on first use and shared by every call. The
 * key alias is a random UUID kept in the same preferences file, so getPrivateKeyEntry depends on
 * getOrCreateUuid, which depends on getPreferences.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class KonyKeyChainManager {
    private static KeyStore keyStore;
    private static SharedPreferences preferences;
    private static PublicKey publicKey;
    private static PrivateKey privateKey;


    private static KeyStore.PrivateKeyEntry privateKeyEntry;

    /**
     * Returns an empty table both when nothing is stored under the identifier and when decryption
     * fails, so callers cannot tell these two cases apart.
     */
    static LuaTable getSecureEntry(String identifier) {
        LuaTable result = new LuaTable();

        String securedData = decrypt(getPreferences().getString(identifier, null));
        if (securedData != null) {
            result.setTable("identifier", identifier);
            result.setTable("securedata", securedData);
        }

        return result;
    }

    /**
     * Returns 0 when the entry is removed, -36 when the commit fails and -25300 when no entry
     * exists under the identifier.
     */
    static int removeSecureEntry(String identifier) {

        String secureData = getPreferences().getString(identifier, null);

        if (secureData != null) {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.remove(identifier);
            if (edit.commit()) {
                return 0;
            } else {
                return -36;
            }
        } else {
            return -25300;
        }
    }


    /**
     * The input is the Base64 text that encrypt produced, and a null input gives null. Decryption
     * or stream errors are logged and give null.
     */
    private static String decrypt(String encryptedData) {
        if (encryptedData != null) {
            try {
                Cipher decrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                if (privateKey == null) {
                    privateKey = getPrivateKeyEntry().getPrivateKey();
                }
                decrypter.init(Cipher.DECRYPT_MODE, privateKey);
                // The whole Base64-decoded ciphertext is read through the cipher stream one byte
                // at a time, and the plaintext is collected in memory before being decoded as
                // UTF-8.
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedData, Base64.DEFAULT)), decrypter);
                BufferedInputStream bis = new BufferedInputStream(cipherInputStream);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int nextByte;
                while ((nextByte = bis.read()) != -1) {
                    buf.write((byte) nextByte);
                }
                return buf.toString("UTF-8");
            } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|IOException e) {
                KonyApplication.getLogger()
                        .log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null on any cipher failure, which putSecureEntry reports as -36.
     */
    private static String encrypt(String dataToEncrypt) {
        try {
            Cipher encrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (publicKey == null) {
                publicKey = getPrivateKeyEntry().getCertificate().getPublicKey();
            }
            encrypter.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(bytes, encrypter);
            cipherOutputStream.write(dataToEncrypt.getBytes("UTF-8"));
            // Closing the stream finishes the cipher, so the RSA output only reaches the byte
            // buffer once this line has run; encoding the buffer before closing would give an
            // incomplete result.
            cipherOutputStream.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|IOException e) {
            KonyApplication.getLogger()
                    .log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * On the first call a new UUID is stored and returned as plain text. Later calls decode the
     * stored Base64 and pass it through KonyJSVM.parseData with arguments 0, 2, the counterpart of
     * the 1, 2 call used when writing.
     */
    private static String getOrCreateUuid(String key) {
        if (getPreferences().getString(key, null) == null) {
            SharedPreferences.Editor edit = getPreferences().edit();
            try {
                String uuid = UUID.randomUUID().toString();
                byte[] encryptBytes = KonyJSVM.parseData(uuid.getBytes("UTF-8"), 1, 2);
                edit.putString(key, Base64.encodeToString(encryptBytes, Base64.DEFAULT));
                // commit writes synchronously, so the alias is saved before a key pair is
                // generated under it.
                edit.commit();
                return uuid;
            } catch (UnsupportedEncodingException e) {
                KonyApplication.getLogger()
                        .log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
            }
        }
        byte[] decodeBytes = KonyJSVM.parseData(Base64.decode(getPreferences().getString(key, null), Base64.DEFAULT), 0, 2);
        try {
            return new String(decodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            KonyApplication.getLogger()
                    .log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
        }
        return null;
    }
    /**
     * Both an encryption failure and a failed commit leave ret at -36; 0 means the encrypted value
     * was written.
     */
    static int putSecureEntry(String identifier, String data) {

        // Data longer than 245 bytes is rejected before encryption.
        if(data.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 245){
            return -25311;
        }

        String encryptedString = encrypt(data);
        int ret = -36;
        if (encryptedString != null) {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.putString(identifier, encryptedString);
            if (edit.commit()) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * The file name is the decimal hashCode of the package name with "KonyKeychain" appended.
     * Because the hash can be negative, the name may begin with "-".
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            String preferenceName = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            preferenceName = "" + preferenceName.hashCode();
            preferences = KonyMain.getAppContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        return preferences;
    }


    /**
     * The key store is loaded once with a null parameter. On failure the error is logged and the
     * field can stay unloaded or null.
     */
    private static KeyStore getKeyStore() {
        if (keyStore == null) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            } catch (IOException|NoSuchAlgorithmException|CertificateException|KeyStoreException e) {
                KonyApplication.getLogger().log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
            }
        }
        return keyStore;
    }

    /**
     * The alias is the per-install UUID, so a new key pair is generated only when no entry exists
     * under it yet. The key is valid from now for 30 years.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        if (privateKeyEntry == null) {
            try {
                String alias = getOrCreateUuid("keystore_privatekey_alias");
                if (!getKeyStore().containsAlias(alias)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);

                    AlgorithmParameterSpec spec = null;

                    // API 18 to 22 builds a self-signed certificate with subject CN=kony and
                    // serial 1. API 23 and later limits the key to decryption with PKCS1 padding
                    // in ECB mode, which matches the cipher string used in decrypt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < 23) {
                        spec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext())
                                .setAlias(alias)
                                .setSubject(new X500Principal("CN=kony"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime()).build();
                    }else if (Build.VERSION.SDK_INT >= 23) {
                        spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .setKeyValidityStart(start.getTime())
                                .setKeyValidityEnd(end.getTime()).build();
                    }

                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
                // The entry is read with no protection parameter. If any exception is thrown, the
                // field stays null, so the next call tries again.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);
            } catch (KeyStoreException|
                    NoSuchAlgorithmException|NoSuchProviderException|
                    UnrecoverableEntryException|InvalidAlgorithmParameterException e) {
                KonyApplication.getLogger()
                        .log(android.util.Log.VERBOSE, "KonyKeyChainManager", android.util.Log.getStackTraceString(e));
            }
        }
        return privateKeyEntry;
    }
}
