/*
 * Computes a keyed message authentication code over a string with the JCA Mac API.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaseHMACGenerator {

    /**
     * The HMAC of the UTF-8 bytes of data with the given key, by the named algorithm (HmacSHA256).
     */
    public static byte[] HmacSHA256(String data, byte[] key, String algorithm) throws UnsupportedEncodingException, BinaryDataException {
        try {
            // An unknown algorithm name or an unusable key throws a GeneralSecurityException,
            // which becomes a BinaryDataException with the HMAC error code.
            Mac mac = Mac.getInstance(algorithm);
            // The same name is used for the key, so another Mac algorithm works too.
            mac.init(new SecretKeySpec(key, algorithm));
            // An UnsupportedEncodingException from getBytes is not caught and reaches the caller,
            // as declared.
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            throw new BinaryDataException(BinaryErrorConstants.CODE_HMAC_ALGORITHM_EXCEPTION, "Error in Applying HmacSHA-256 Algorithm on data", e, "BaseHMACGenerator");
        }
    }
}
