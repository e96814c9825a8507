/*
 * Picks one of four deposit backends from the scan configuration and gives them shared helpers for
 * posting SOAP and JSON through the plugin session's Volley queue. Both helpers send an uncached
 * POST with no retries. Timeouts and lost connections reach the error listener as status 0, and
 * other failures arrive with their HTTP status. When a pending validator accepts a reply, the
 * helper posts the same request again. So the success listener hears only the first non-pending
 * reply, while the status listener hears every reply.
 */
package com.lanlazo.mccplugin.batch;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lanlazo.mccplugin.api.CheckApiClient;
import com.lanlazo.mccplugin.rest.RestDepositAction;
import com.lanlazo.mccplugin.deposit.DepositOperations;
import com.lanlazo.mccplugin.soap.SoapDepositAction;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RequestSender {

    public ResultCallback callback;

    /**
     * Flags are checked in a fixed order: mobileDepositApiEnabled wins over payNetEnabled, which
     * wins over onDemandEnabled. With payNetEnabled and onDemandEnabled both true, the result is a
     * DepositOperations. With no flag set, a CheckApiClient on baseUrl is returned, so this never
     * returns null.
     */
    public static RequestSender create(ScanConfig config) {
        RequestSender requestSender;
        if (config.mobileDepositApiEnabled) {
            requestSender = new SoapDepositAction();
        } else if (config.payNetEnabled) {
            requestSender = new DepositOperations(config.baseUrl, config.payNetPartnerId, config.payNetSessionStateId, config.payNetSessionToken);
        } else if (config.onDemandEnabled) {
            requestSender = new RestDepositAction(config.onDemandCheckUrl);
        } else {
            requestSender = new CheckApiClient(config.baseUrl);
        }
        return requestSender;
    }

    public abstract void loadChecks(String batchId);

    public abstract void deleteCheck(String batchId, String checkId);

    public abstract void confirmBatch(String batchId, JSONObject json);

    public abstract void updateCheck(String batchId, String checkId, JSONObject json);

    public abstract void submitCheck(int captureOrder, String batchId, JSONObject json);

    public abstract void updateFlexibleFields(String batchId, String checkId, JSONObject fields);

    public abstract void openBatch(JSONObject json);

    /**
     * Judges from the raw reply text whether the server is still working; true makes postSoap or
     * postJson send the request again instead of calling the success listener.
     */
    public interface Validator {
        boolean isValid(String result);
    }

    /**
     * The helpers pass 200 with the reply text on success, and 0 with null for timeouts and lost
     * connections.
     */
    public interface StatusListener {
        void onStatus(int result, String message);
    }

    /**
     * The timeout is in milliseconds, as DefaultRetryPolicy takes it, and bounds a single attempt.
     * successListener and errorListener are called without a null check, so they must be non-null;
     * pendingValidator, statusListener, authorization and headers may be null.
     */
    protected final void postSoap(final String url, final String soapAction,
                                  final int timeout, final String authorization, final HashMap<String, String> headers, final String body,
                                  final Validator pendingValidator, final StatusListener successListener, final StatusListener errorListener, final StatusListener statusListener) {
        if (body != null) {
            maskImages(body);
        }
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        maskImages(response);

                        boolean isPending = false;
                        // Called before the pending check, so it also sees each intermediate
                        // pending reply.
                        if (statusListener != null) {
                            statusListener.onStatus(HttpURLConnection.HTTP_OK, response);
                        }
                        if (pendingValidator != null && pendingValidator.isValid(response)) {
                            isPending = true;
                        }
                        // A pending reply re-posts with the very same arguments at once. There is
                        // no delay and no cap on rounds, so polling goes on until the validator
                        // returns false or an error ends it.
                        if (isPending) {
                            postSoap(url, soapAction, timeout, authorization, headers, body, pendingValidator, successListener,
                                    errorListener, statusListener);
                        } else {
                            successListener.onStatus(HttpURLConnection.HTTP_OK, response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeout and no-connection errors both become status 0. This path never
                        // passes a body, even when the server sent one.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            errorListener.onStatus(0, null); // 0 = NO CONNECTION
                        } else if (volleyError.networkResponse != null) {
                            errorListener.onStatus(volleyError.networkResponse.statusCode, null);
                        } else {
                            // Any other error without a network response is reported like a lost
                            // connection.
                            errorListener.onStatus(0, null); // 0 = NO CONNECTION
                        }
                    }

                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerParams = new HashMap<String, String>();
                        // SOAPAction goes in first, so a same-named key in headers overwrites it,
                        // as it does Authorization.
                        headerParams.put("SOAPAction", soapAction);
                        if (authorization != null || headers != null) {
                            if (authorization != null) {
                                headerParams.put("Authorization", authorization);
                            }
                            if (headers != null) {
                                for (String key : headers.keySet()) {
                                    headerParams.put(key, headers.get(key));
                                }
                            }
                        }

                        return headerParams;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "text/xml;charset=utf-8";
                    }

                    /**
                     * Returns the raw POST body to be sent.
                     */
                    @Override
                    public byte[] getBody() {
                        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                        return body.getBytes(Charset.forName("UTF-8"));
                    }

                };
        // With caching off, each poll reaches the server instead of getting a stored reply.
        stringRequest.setShouldCache(false);

        // Zero retries: each request is tried once, and a server slower than timeout milliseconds
        // gives a TimeoutError, reported as status 0.
        RetryPolicy policy = new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Requests go onto the queue held by the PluginSession singleton.
        PluginSession.getInstance().requestQueue.add(stringRequest);
    }

    /**
     * Searches the SOAP docstring for the Base64 image begin and end tags. The XML is not parsed;
     * only the position of these tags inside the document is used. If they are found, the base64
     * values between them are replaced with the string of 3 asterisks.
     */
    static String maskImages(String docstring) {
        // If the docstring is null, ignore it, just return
        if (docstring == null) {
            return null;
        }

        // Search for these begin tags in the docstring
        String[] base64Tags = new String[]{"<mit:Base64FrontImage>", "<mit:Base64BackImage>"};
        // Works on a copy, so the input String is unchanged and the masking shows only in the
        // returned value.
        StringBuffer responseBuffer = new StringBuffer(docstring);
        // Front is handled before back; each tag is searched afresh because the first replace
        // changes the buffer's length.
        for (int i = 0; i < base64Tags.length; i++) {
            // Search for the tag
            int startIndex = responseBuffer.indexOf(base64Tags[i]);
            if (startIndex != -1) {
                StringBuffer closeTag = new StringBuffer(base64Tags[i]);
                // Inserting '/' after '<' turns <mit:Base64FrontImage> into
                // </mit:Base64FrontImage>.
                closeTag.insert(1, '/');
                int indexOfTheBase64String = startIndex + base64Tags[i].length();
                // Searching from the end of the begin tag masks only the first block of each kind:
                // <mit:Base64BackImage>abcd</mit:Base64BackImage> becomes
                // <mit:Base64BackImage>***</mit:Base64BackImage>.
                int indexOfTheCloseTag = responseBuffer.indexOf(closeTag.toString(), indexOfTheBase64String);
                responseBuffer.replace(indexOfTheBase64String, indexOfTheCloseTag, "***");
            }
        }
        return responseBuffer.toString();
    }

    /**
     * Follows postSoap's listener and retry rules for JSON bodies, but routes both the outgoing
     * body and each reply through the session delegate. A null request skips the delegate and
     * posts no body.
     */
    protected final void postJson(final int timeout, final String url,
                                  final String authorization, final HashMap<String, String> headers,
                                  final JSONObject request, final Validator pendingValidator,
                                  final StatusListener successListener, final StatusListener errorListener, final StatusListener statusListener) {
        // The host's delegate sees each request body before it is sent, and its answer is sent.
        JSONObject body = request;
        if (request != null) {
            // The delegate's returned object is what gets sent; it must not be null, since
            // toString is called on it next.
            body = PluginSession.getInstance().delegate.mitek_PreHttpSend(request);
            String docstring = body.toString();

            String[] jsonTags = new String[]{"\"FrontBase64Image\":\"", "\"BackBase64Image\":\""};
            StringBuffer responseBuffer = new StringBuffer(docstring);
            for (int i = 0; i < jsonTags.length; i++) {
                // Search for the tag
                int startIndex = responseBuffer.indexOf(jsonTags[i]);
                if (startIndex != -1) {
                    int indexOfTheBase64String = startIndex + jsonTags[i].length();
                    int indexOfTheCloseTag = responseBuffer.indexOf("\"", indexOfTheBase64String);
                    responseBuffer.replace(indexOfTheBase64String, indexOfTheCloseTag, "***");
                }
            }
        }

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The listeners get the reply as the host's delegate hands it back.
                                response = PluginSession.getInstance().delegate.mitek_PostHttpSend(response);
                                boolean isPending = false;
                                if (statusListener != null) {
                                    statusListener.onStatus(HttpURLConnection.HTTP_OK, response.toString());
                                }
                                // The validator, like the status listener, sees the reply after
                                // the delegate has rewritten it.
                                if (pendingValidator != null && pendingValidator.isValid(response.toString())) {
                                    isPending = true;
                                }
                                if (isPending) {
                                    // The poll re-sends the original request, so mitek_PreHttpSend
                                    // runs on it again each round instead of reusing the earlier
                                    // body.
                                    postJson(timeout, url, authorization, headers, request, pendingValidator,
                                            successListener, errorListener, statusListener);
                                } else {
                                    successListener.onStatus(HttpURLConnection.HTTP_OK, response.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String responseBody = null;
                        // Every Java platform must support UTF-8, so the catch below is not
                        // reached in practice.
                        try {
                            if (volleyError.networkResponse != null) {
                                // Unlike the SOAP path, the server's error body is decoded and
                                // passed along with the status code.
                                responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                            }
                            if ((volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)) {
                                errorListener.onStatus(0, null); // 0 = NO CONNECTION
                            } else if (volleyError.networkResponse != null) {
                                errorListener.onStatus(volleyError.networkResponse.statusCode, responseBody);
                            } else {
                                errorListener.onStatus(0, null); // 0 = NO CONNECTION
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // When there is neither an authorization nor extra headers, no headers are sent
                        // at all.
                        if (authorization == null && headers == null) {
                            return new HashMap<String, String>();
                        }
                        Map<String, String> headerParams = new HashMap<String, String>();
                        if (authorization != null) {
                            headerParams.put("Authorization", authorization);
                        }
                        // Entries in headers are added after Authorization, so a key of the same
                        // name replaces the authorization value.
                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                headerParams.put(key, headers.get(key));
                            }
                        }
                        return headerParams;
                    }

                };
        // Same uncached, single-attempt policy as postSoap, so a pending poll always reaches the
        // server.
        jsonObjectRequest.setShouldCache(false);

        RetryPolicy policy = new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        PluginSession.getInstance().requestQueue.add(jsonObjectRequest);
    }


    /**
     * Type of the public callback field; onSuccess carries a JSON result and onCancel carries
     * nothing.
     */
    public interface ResultCallback {
        void onCancel();

        void onSuccess(JSONObject result);
    }
}
