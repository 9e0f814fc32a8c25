/*
 * Builds AWS Signature Version 4 request headers for one upload or download of an object in a
 * bucket. The constructor reads credentials and names from a config map, fixes one timestamp,
 * parses the JSON template for method, service and host, and then builds the sorted map of headers
 * to sign. getRequestHeaders drives the signing. prepareCanonicalRequest feeds
 * prepareStringToSign, and calculateSignature signs that result with a key derived from the
 * secret, date, region and service. buildAuthorizationString wraps the signature. Fields carry
 * state between these steps, so each instance serves one request signed at its creation time.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class S3HMACGenerator extends AbstractTokenUtils{

    /**
     * Maps header names to their signed values. The TreeMap keeps names in sorted order, which
     * both the canonical header lines and the SignedHeaders list depend on.
     */
    private TreeMap<String, String> awsHeaders;
    /**
     * Maps query names to values, sorted by name. prepareCanonicalRequest reads it, and when it is
     * null or empty the query line of the canonical request is blank.
     */
    private TreeMap<String, String> queryParametes;
    // AWS4 sign header names
    private String strSignedHeader;
    // AWS access key ID
    private String accessKeyID;
    // AWS secret access key
    private String secretAccessKey;
    // Region name code
    private String regionName;
    // AWS service name taken from the template
    private String serviceName;
    // AWS bucket name for which to perform operation
    private String bucketName;
    // AWS object name for which to perform operation
    private String objectName;
    // HTTP verb for the operation. Example: GET, PUT, HEAD etc.
    private String httpMethod;
    // AWS canonical URI for the object for which to perform operation
    private String canonicalURI;
    // Value of the x-amz-date header
    private String xAmzDate;
    // Current UTC date
    private String currentDate;
    // AWS host name for the operation
    private String hostName;
    // Request body; its SHA-256 hex is sent as the "x-amz-content-sha256" header
    private Object payload;
    // Supported operation types
    public static enum OperationType{
        /**
         * UPLOAD also signs and sends a content-type of binary/octet-stream; DOWNLOAD does not.
         */
        UPLOAD,DOWNLOAD
    };
    // Operation performed for which this Object's instance is generated
    private OperationType operation;
    
    /**
     * Uppercase digits used by bytesToHex, whose result is then lowercased.
     */
    final private char[] hexArray = "0123456789ABCDEF".toCharArray();
    
    public S3HMACGenerator(final HashMap<String, Object> configParameter, final String template, final byte[] payload, final OperationType operation) throws BinaryDataException{
        // String.valueOf turns a missing key into the text "null" instead of failing. A missing
        // objectName is therefore signed as "/null".
        accessKeyID = String.valueOf(configParameter.get("accessKeyID"));
        secretAccessKey = String.valueOf(configParameter.get("secretAccessKey"));
        regionName = String.valueOf(configParameter.get("regionName"));
        bucketName = String.valueOf(configParameter.get("bucketName"));
        objectName = String.valueOf(configParameter.get("objectName"));
        // Each path segment is URI-encoded, as in the request path: "a/b c.bin" gives "/a/b%20c.bin".
        try {
            // URLEncoder does form encoding, so its space "+", raw "*" and encoded "~" are
            // rewritten to their URI forms. Encoded slashes are restored so that path separators
            // survive.
            canonicalURI = "/"+URLEncoder.encode(objectName, "UTF-8").replace("+", "%20")
                    .replace("*", "%2A").replace("%7E", "~").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the JVM, so this path is not expected to run. It still
            // maps to the library's encoding error.
            throw new BinaryDataException(BinaryErrorConstants.CODE_UNSUPPORTED_ENCODING_EXCEPTION, "Unsupported Encoding", e, "S3HMACGenerator");
        }
        // A null payload is signed and sent as the hash of the empty string.
        this.payload = payload == null ? "" : payload;
        // Must be set before setAuthorizationParameters, because getAwsHeaders copies it into the
        // signed headers.
        xAmzDate = getTimeStamp();
        // The scope date is the timestamp's own date, so both come from one clock read.
        currentDate = xAmzDate.substring(0, 8);
        this.operation = operation;
        // Runs last because getAwsHeaders hashes payload and reads xAmzDate and hostName. hostName
        // itself is filled by the template parse inside this call.
        setAuthorizationParameters(template, operation);
    }

    private void extractCommonParameters(final String template) throws BinaryDataException {
        try {
            JSONObject json = new JSONObject(template);
            // The method is uppercased and the service lowercased, so the template's casing does
            // not change the canonical request or the credential scope. A missing "method",
            // "AuthParameters", "serviceName" or "Host" throws JSONException, which is rethrown as
            // a JSON error.
            httpMethod = String.valueOf(json.get("method")).toUpperCase();
            serviceName = String.valueOf(json.getJSONObject("AuthParameters").get("serviceName")).toLowerCase();
            hostName = String.valueOf(json.get("Host"));
        } catch (JSONException e) {
            BinaryLogger.logError("[S3HMACGenerator extractCommonParameters] caught exception while parsing the template to JSONObject"+e.getMessage());
            throw new BinaryDataException(BinaryErrorConstants.CODE_JSON_EXCEPTION, "Unable to covert to JSON Object", e, "S3HMACGenerator");
        }
    }

    private void setAuthorizationParameters(final String template, final OperationType operationType) throws BinaryDataException{
        extractCommonParameters(template);
        // Must follow extractCommonParameters, since the host header value is read from hostName.
        awsHeaders = getAwsHeaders(operationType);
    }

    /**
     * Joins these parts with newlines: the method, the URI, the query string, one "name:value"
     * line per header followed by a blank line, the signed header list, and the payload hash. As a
     * side effect it sets strSignedHeader, which buildAuthorizationString reads later.
     */
    private String prepareCanonicalRequest() throws BinaryDataException {

        StringBuilder canonicalURL = new StringBuilder();

        canonicalURL.append(httpMethod);
        canonicalURL.append("\n");

        // A blank URI falls back to "/", the canonical form of the root path.
        canonicalURI = (canonicalURI != null && !canonicalURI.trim().isEmpty()) ? canonicalURI
                : "/";
        canonicalURL.append(canonicalURI);
        canonicalURL.append("\n");

        StringBuilder query = new StringBuilder();

        if (queryParametes != null && !queryParametes.isEmpty()) {
            for (Map.Entry<String, String> entry : queryParametes.entrySet()) {
                String key = entry.getKey();
                String value = (entry.getValue() == null || entry.getValue().isEmpty()) ? "" : entry.getValue();
                try {
                    query.append(key);
                    query.append("=");
                    // Only values are URL-encoded. Each pair is followed by "&", and the last "&"
                    // is removed after the loop.
                    query.append(URLEncoder.encode(value, "UTF-8"));
                    query.append("&");
                } catch (UnsupportedEncodingException e) {
                    BinaryLogger.logError("[S3HMACGenerator prepareCanonicalRequest] caught exception while encoding data"+e.getMessage());
                    throw new BinaryDataException(BinaryErrorConstants.CODE_UNSUPPORTED_ENCODING_EXCEPTION, "Unsupported Encoding", e, "S3HMACGenerator");
                }

            }
            // Example: "a=1&b=2&" becomes "a=1&b=2".
            query.deleteCharAt(query.length() - 1);
            query.append("\n");
        } else {
            query.append("\n");
        }
        canonicalURL.append(query);

        StringBuilder signedHeaders = new StringBuilder();

        if (awsHeaders != null && !awsHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : awsHeaders.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                signedHeaders.append(key);
                signedHeaders.append(";");
                canonicalURL.append(key);
                canonicalURL.append(":");
                canonicalURL.append(value);
                canonicalURL.append("\n");
            }
            // The header block ends with an empty line, so two newlines separate the last header
            // from the signed list.
            canonicalURL.append("\n");
        } else {
            canonicalURL.append("\n");
        }

        // Drops the trailing ";". For a download the list is
        // "host;x-amz-content-sha256;x-amz-date"; an upload puts "content-type;" first.
        strSignedHeader = signedHeaders.substring(0, signedHeaders.length() - 1);
        canonicalURL.append(strSignedHeader);
        canonicalURL.append("\n");

        payload = payload == null ? ""
                : payload;
        // Hashed the same way as the x-amz-content-sha256 header, so the signed hash matches the
        // sent one.
        canonicalURL.append(generateHex(payload));

        return String.valueOf(canonicalURL);
    }

    /**
     * The result has four lines: the algorithm name, the timestamp, the scope
     * (date/region/service/aws4_request), and the hex SHA-256 of the canonical request.
     */
    private String prepareStringToSign(String canonicalURL) throws BinaryDataException {
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append("AWS4-HMAC-SHA256");
        stringToSign.append("\n");
        stringToSign.append(xAmzDate);
        stringToSign.append("\n");
        stringToSign.append(currentDate);
        stringToSign.append("/");
        stringToSign.append(regionName);
        stringToSign.append("/");
        stringToSign.append(serviceName);
        stringToSign.append("/");
        stringToSign.append("aws4_request");
        stringToSign.append("\n");
        stringToSign.append(generateHex(canonicalURL));

        return String.valueOf(stringToSign);
    }

    /**
     * Any exception from key derivation or the HMAC, including the wrapped encoding error, is
     * rethrown as an HMAC algorithm error.
     */
    private String calculateSignature(String stringToSign) throws BinaryDataException {

        String signature = null;

        try {
            byte[] signingKey = getSignatureKey(secretAccessKey, currentDate, regionName,
                    serviceName);
            byte[] byteArrayAfterHashing = BaseHMACGenerator.HmacSHA256(stringToSign, signingKey, "HmacSHA256");
            // The 32-byte HMAC becomes 64 lowercase hex characters.
            signature = bytesToHex(byteArrayAfterHashing);
        } catch (Exception e) {
            BinaryLogger.logError("[S3HMACGenerator calculateSignature] caught exception while calculating signature"+e.getMessage());
            throw new BinaryDataException(BinaryErrorConstants.CODE_HMAC_ALGORITHM_EXCEPTION, "Error in Applying HmacSHA-256 Algorithm on data", e, "S3HMACGenerator");
        }

        return signature;
    }

    /**
     * These values must equal those sent by getRequestHeaders, since the receiver recomputes the
     * signature from the headers it gets.
     */
    private TreeMap<String, String> getAwsHeaders(OperationType operationType) throws BinaryDataException {
        TreeMap<String, String> awsHeaderMap = new TreeMap<>();
        awsHeaderMap.put("host", hostName);
        // When the constructor received a null payload it substituted "", so this header is the
        // hash of the empty string.
        awsHeaderMap.put("x-amz-content-sha256", generateHex(payload));
        awsHeaderMap.put("x-amz-date", xAmzDate);
        if(operationType.equals(OperationType.UPLOAD)){
            awsHeaderMap.put("content-type", "binary/octet-stream");
        }
        return awsHeaderMap;
    }

    /**
     * Returns SHA-256 as 64 lowercase hex digits. Only byte[] and String inputs are hashed; any
     * other type returns null.
     */
    private String generateHex(Object data) throws BinaryDataException {

        if (data instanceof byte[]) {
            try {

                byte[] messageBytes = (byte[]) data;
                MessageDigest crypt = MessageDigest.getInstance("SHA-256");
                crypt.update(messageBytes);
                byte[] digestBytes = crypt.digest();
                final String format = "%064x";
                // Signum 1 reads the digest as a positive number, so a first byte of 0x80 or more
                // gives no minus sign. "%064x" pads with leading zeros so a digest that starts
                // with a zero byte still gives 64 characters.
                BigInteger bigInt = new BigInteger(1, digestBytes);

                return String.format(format, bigInt);
            } catch (NoSuchAlgorithmException e) {
                BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while generating hash value of data"+e.getMessage());
                throw new BinaryDataException(BinaryErrorConstants.CODE_NO_SUCH_ALGORITHM_EXCEPTION, "No Such Algorithm Found", e, "S3HMACGenerator");
            }
        } else if (data instanceof String) {
            try {

                MessageDigest crypt = MessageDigest.getInstance("SHA-256");
                crypt.update(((String) data).getBytes("UTF-8"));
                byte[] digestBytes = crypt.digest();
                final String format = "%064x";
                BigInteger bigInt = new BigInteger(1, digestBytes);
                
                return String.format(format, bigInt);
            } catch (NoSuchAlgorithmException e) {
                BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while generating hash value of data"+e.getMessage());
                throw new BinaryDataException(BinaryErrorConstants.CODE_NO_SUCH_ALGORITHM_EXCEPTION, "No Such Algorithm Found", e, "S3HMACGenerator");
            } catch (UnsupportedEncodingException e) {
                BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while encoding data"+e.getMessage());
                throw new BinaryDataException(BinaryErrorConstants.CODE_NO_SUCH_ALGORITHM_EXCEPTION, "Unsupported Encoding", e, "S3HMACGenerator");
            }
        } else {

            return null;
        }
    }

    /**
     * Derives the signing key by chaining HMAC-SHA256. "AWS4" plus the secret is the key for the
     * date, and each result keys the next input: region, then service, then "aws4_request". The
     * date, region and service must match the scope in the string to sign.
     */
    private byte[] getSignatureKey(String key, String date, String regionName, String serviceName) throws BinaryDataException {
        byte[] kSecret = null;
        try {
            kSecret = ("AWS4"+key).getBytes("UTF-8");
            byte[] kDate = BaseHMACGenerator.HmacSHA256(date, kSecret, "HmacSHA256");
            byte[] kRegion = BaseHMACGenerator.HmacSHA256(regionName, kDate, "HmacSHA256");
            byte[] kService = BaseHMACGenerator.HmacSHA256(serviceName, kRegion, "HmacSHA256");
            return BaseHMACGenerator.HmacSHA256("aws4_request", kService, "HmacSHA256");
        }  catch (UnsupportedEncodingException e) {
            BinaryLogger.logError("[S3HMACGenerator getSignatureKey] caught exception while encoding data"+e.getMessage());
            throw new BinaryDataException(BinaryErrorConstants.CODE_UNSUPPORTED_ENCODING_EXCEPTION, "Unsupported Encoding", e, "S3HMACGenerator");
        }
    }

    /**
     * Order matters here: prepareCanonicalRequest sets strSignedHeader before
     * buildAuthorizationString reads it.
     */
    private String getAuthorizationHeader() throws BinaryDataException {
        String signature = calculateSignature(prepareStringToSign(prepareCanonicalRequest()));
        return buildAuthorizationString(signature);
    }

    /**
     * Produces "AWS4-HMAC-SHA256 Credential=<key
     * id>/<date>/<region>/<service>/aws4_request,SignedHeaders=<list>,Signature=<hex>".
     */
    private String buildAuthorizationString(String signature) {
        StringBuilder authenticationHeader = new StringBuilder();
        authenticationHeader.append("AWS4-HMAC-SHA256");
        authenticationHeader.append(" ");
        authenticationHeader.append("Credential");
        authenticationHeader.append("=");
        authenticationHeader.append(accessKeyID);
        authenticationHeader.append("/");
        authenticationHeader.append(currentDate);
        authenticationHeader.append("/");
        authenticationHeader.append(regionName);
        authenticationHeader.append("/");
        authenticationHeader.append(serviceName);
        authenticationHeader.append("/");
        authenticationHeader.append("aws4_request");
        authenticationHeader.append(",");
        authenticationHeader.append("SignedHeaders");
        authenticationHeader.append("=");
        authenticationHeader.append(strSignedHeader);
        authenticationHeader.append(",");
        authenticationHeader.append("Signature");
        authenticationHeader.append("=");
        authenticationHeader.append(signature);

        return String.valueOf(authenticationHeader);

    }

    private  String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Example: byte 0xAB is 171; 171 >>> 4 is 10, giving 'A', and 171 & 0x0F is 11, giving
            // 'B', lowered to "ab". The mask keeps negative bytes from indexing with a
            // sign-extended value.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars).toLowerCase();
    }
    
    private String getTimeStamp() {
        String date;
        // The formatter is created on each call and set to UTC, so the 'Z' suffix and the scope
        // date reflect UTC, not the device time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMdd'T'HHmmss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lDate = new Date();
        date = simpleDateFormat.format(lDate);
        return date;
    }
    /**
     * Each call recomputes the signature, but the timestamp was fixed at construction, so repeated
     * calls give the same headers.
     */
    @Override
    public HashMap<String, String> getRequestHeaders() throws BinaryDataException {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("Host", hostName);
        headers.put("X-Amz-Date", xAmzDate);
        headers.put("Authorization", getAuthorizationHeader());
        headers.put("X-Amz-Content-Sha256", generateHex(payload));
        // Content-Type is added only for uploads, matching the header that getAwsHeaders signed.
        if(operation.equals(OperationType.UPLOAD)){
            headers.put("Content-Type", "binary/octet-stream");
        }
        return headers;
    }
}
