/*
 * Static helpers that shape request inputs: they copy SDK options into network options, add an
 * authorization header to a header map, build an endpoint URL from a template object, and flatten
 * a JSONObject into a HashMap. The methods share no state and can be called in any order. Template
 * and JSON failures surface as BinaryDataException.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Only two entries are copied, each under a new key name. A key absent from sdkOptions is
     * stored with a null value rather than skipped.
     */
    public static HashMap<String, Object> getNetworkOptions(final Map<String, Object> sdkOptions){
        HashMap<String, Object> networkOptions= new HashMap<String, Object>(2);

        networkOptions.put("context", sdkOptions.get("applicationContext"));
        networkOptions.put("skipMessageIntegrity", sdkOptions.get("disableIntegrityCheck"));
        
        return networkOptions;
    }
    
    /**
     * Returns the map it was given, or a new one when headerMap is null, so the result can be used
     * directly. A null authParams leaves the map untouched.
     */
    public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headerMap, HashMap<String,Object> authParams){

        if(headerMap == null){
            headerMap = new HashMap<>();
        }
        if(authParams == null){
            return headerMap;
        }
        // The cast expects a String or null; any other value type throws ClassCastException here.
        String value = (String)authParams.get("X-Kony-Authorization");
        // The header is put only when the shared utility accepts the value, so a rejected value
        // leaves any existing entry in place.
        if(KNYCommonUtility.isValidString(value)){
            headerMap.put("X-Kony-Authorization",value);
        }
        return headerMap;
    }

    /**
     * Returns "" when either argument is null, when the object is neither a Map nor a JSONObject,
     * or when it has no "domain" key. Otherwise it returns the domain and the relative path joined
     * with no separator.
     */
    public static String getEndPointURL(final Object endPointObject, final HashMap<String, Object> sdkOptionsMap) throws BinaryDataException {
        
        if(endPointObject != null && sdkOptionsMap != null){
            
            String domain = null;
            String relativePath = null;
            
            if(endPointObject instanceof Map<?, ?>){
                final Map<?, ?> endPointMap = (Map<?, ?>) endPointObject;
                if(endPointMap.containsKey("domain")){
                    // A missing relativepath is error 10003, as in the JSONObject branch.
                    if(endPointMap.get("relativepath") == null){
                        throw new BinaryDataException(BinaryErrorConstants.CODE_TEMPLATE_PARSING, "Template Parsing error", "-1");
                    }
                    // toString is used, so non-string map values are accepted in their text form.
                    domain = endPointMap.get("domain").toString();
                    relativePath = endPointMap.get("relativepath").toString();
                }
            }else if(endPointObject instanceof JSONObject){
                final JSONObject endPointJson = (JSONObject) endPointObject;
                // getString throws when "relativepath" is missing, which becomes the same template
                // parsing error as in the Map branch.
                if(endPointJson.has("domain")){
                    try {
                        domain = endPointJson.getString("domain");
                        relativePath = endPointJson.getString("relativepath");
                    } catch (JSONException e) {
                        throw new BinaryDataException(BinaryErrorConstants.CODE_TEMPLATE_PARSING, "Template Parsing error", e, "-1");
                    }
                }
            }
            
            if(domain == null){
                return "";
            }
            
            final StringBuilder composedUrl = new StringBuilder();        
            // Example: domain "#MiddlewareDomain" (case is ignored) with relativepath "/files" and
            // an SDK domain of "d1" gives "d1/files".
            if ("#middlewaredomain".equalsIgnoreCase(domain)){        
                domain = sdkOptionsMap.get("domain").toString();        
            }
            
            composedUrl.append(domain);        
            // No slash is added between the parts, so the relative path must carry its own leading
            // separator.
            composedUrl.append(relativePath);
            
            return composedUrl.toString();
        }
        
        return "";
    }
    
    /**
     * This is a shallow copy: nested JSONObject or JSONArray values are stored as they are, not
     * converted. Null or empty input gives an empty map.
     */
    public static HashMap<String, Object> getHashMapFromJSONObject(final JSONObject source) throws BinaryDataException{
        final HashMap<String, Object> dest = new HashMap<>();
        
        if(source == null || source.length() == 0){
            return dest;
        }
        
        try {
            final Iterator<String> keys = source.keys();
            while(keys.hasNext()){
                final String key = keys.next();
                dest.put(key, source.get(key));
            }
        } catch (JSONException e) {
            BinaryLogger.logError("[CommonUtils getHashMapFromJSONObject] caught exception while parsing the template to JSONObject"+e.getMessage());
            // The failure is logged first and then rethrown with the original exception attached
            // as the cause.
            throw new BinaryDataException(BinaryErrorConstants.CODE_JSON_EXCEPTION, "Unable to covert to JSON Object", e, null);
        }
        
        return dest;
    }
}
