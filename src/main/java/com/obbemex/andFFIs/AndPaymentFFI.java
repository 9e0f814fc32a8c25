/*
 * Sends one card authorization as a form-encoded HTTP POST and returns the server's reply as text.
 * AuthorizePayment assembles the form fields, with fixed placeholder values for empty customer
 * fields and for shipping and order details, posts them to the URL passed as workingKey, and reads
 * the whole response body. The outcome is in the returned string's prefix: "SUCCESS " followed by
 * the body, or "Exception " followed by the error message; it never throws. A new client is
 * created for each call and shut down in finally.
 */
package com.obbemex.andFFIs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AndPaymentFFI {
    public static String AuthorizePayment(String workingKey, String serialNumber, boolean useDeveloperSerialNumber, String developerSerialNumber, String customerEmail, String customerStreetAddress, String customerCity, String customerState, String customerZip, String accountNumber, String month, String year, String amount, String  cvv2) {
        String ret = "";
        HttpClient httpclient = new DefaultHttpClient();

        try {
            // Accumulates the response body, and also holds an encoding error message that the
            // body is then appended to.
            String str = "";

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("serialnumber", serialNumber));
            if(useDeveloperSerialNumber) {
                nameValuePairs.add(new BasicNameValuePair("developerserialnumber", developerSerialNumber));
            }
            // The current time in milliseconds as a decimal string, so two calls within the same
            // millisecond send the same order number.
            String orderNumber = String.valueOf(System.currentTimeMillis());
            nameValuePairs.add(new BasicNameValuePair("ordernumber", orderNumber));
            nameValuePairs.add(new BasicNameValuePair("sjname", "NA"));
            // Only the empty string gets the placeholder; a null argument fails "".equals and is
            // sent as a null value. The address fields below follow the same rule.
            if("".equals(customerEmail)) {
                nameValuePairs.add(new BasicNameValuePair("email", "orders@payments.example"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("email", customerEmail));
            }
            if("".equals(customerStreetAddress)) {
                nameValuePairs.add(new BasicNameValuePair("streetaddress", "None"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("streetaddress", customerStreetAddress));
            }
            if("".equals(customerCity)) {
                nameValuePairs.add(new BasicNameValuePair("city", "None"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("city", customerCity));
            }
            if("".equals(customerState)) {
                nameValuePairs.add(new BasicNameValuePair("state", "XX"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("state", customerState));
            }
            if("".equals(customerZip)) {
                nameValuePairs.add(new BasicNameValuePair("zipcode", "00000"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("zipcode", customerZip));
            }
            nameValuePairs.add(new BasicNameValuePair("shiptophone", "0000000000"));
            nameValuePairs.add(new BasicNameValuePair("shiptostate", "XX"));
            nameValuePairs.add(new BasicNameValuePair("orderstring", "1~None~0.00~0~N~||"));
            nameValuePairs.add(new BasicNameValuePair("accountnumber", accountNumber));
            nameValuePairs.add(new BasicNameValuePair("month", month));
            nameValuePairs.add(new BasicNameValuePair("year", year));
            nameValuePairs.add(new BasicNameValuePair("transactionamount", amount));
            // cvv2 is left out only when it is empty; null is still added.
            if(!"".equals(cvv2)) {
                nameValuePairs.add(new BasicNameValuePair("cvv2", cvv2));
            }

            // workingKey serves as the target URL; a malformed one throws IllegalArgumentException
            // inside the outer try and becomes an "Exception" result.
            HttpPost httppost = new HttpPost(workingKey);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                // The request then goes out without a body, and this message comes before whatever
                // the server returns, still under "SUCCESS".
                str = "Unsupported Encoding Exception "+e1.getMessage();
            }
            // No HTTP status is checked, so an error page is returned after "SUCCESS " like a
            // normal reply.
            HttpResponse response = httpclient.execute(httppost);

            //Get the data in the entity
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line body is joined with no separator:
                // "A\nB" becomes "AB".
                str += line;
            }

            ret = "SUCCESS "+str;
            reader.close();
        } catch (Exception e) {
            // getMessage can be null, which gives "Exception null".
            ret = "Exception " +e.getMessage();
        } finally {
            // Releases the client's connection, and with it the response stream, on every path.
            httpclient.getConnectionManager().shutdown();
        }

        return ret;
    }
}
