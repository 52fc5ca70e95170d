/*
 * Builds Volley JsonObjectRequests that send a raw JSON string body with Basic authorization
 * headers, then adds them to the queue held by VolleySingleton. The four request builders differ
 * in timeout, in tagging and in which listener interface receives the result. Each one parses the
 * response bytes into a JSONObject using the charset from the response headers and passes the
 * object's text to its listener; if parsing fails, it reports a ParseError instead. checkError and
 * checkAwsError turn failures into user-facing messages, and cancelRequest drops requests by tag.
 */
package com.privelor.auramaster.Api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privelor.auramaster.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtils {
    /**
     * Created when the class loads, so getInstance normally returns this instance directly.
     */
    private static VolleyUtils instance = new VolleyUtils();
    /**
     * Holds only the request most recently built by makeJsonObjectRequestWithTag; the other
     * builders declare a local of the same name, which shadows this field.
     */
    private JsonObjectRequest jsonObjectRequest;

    /**
     * Text that checkError returns for any error type outside its instanceof chain.
     */
    private static final String UNKNOWN_ERROR = "Please Contact Example Support Team";

    /**
     * Private, so instances come only from getInstance.
     */
    private VolleyUtils() {
    }

    public static VolleyUtils getInstance() {
        if (instance == null) {
            instance = new VolleyUtils();
        }
        return instance;
    }

    /**
     * Uses a 60 second timeout and sets no tag, so cancelRequest cannot select these requests by a
     * tag.
     */
    public void makeJsonObjectRequest(Context context, int method, String url, String jsonObject, final VolleyResponseListener listener) {
        Log.i("TAG", "makeJsonObjectRequest: " + url);
        // The constructor's JSON argument is null because getBody below supplies the bytes from
        // the caller's string, so that text is sent as given without being parsed first.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, null, object -> {
            com.privelor.auramaster.supporting.Log.i("TAG", "onResponse: " + object.toString());
            // The listener receives JSONObject.toString(), which re-serializes the parsed object
            // rather than passing on the raw response text.
            listener.onResponse(object.toString());
        }, error -> {
            listener.onError(error);

        }) {
            @Override
            public byte[] getBody() {
                // A null string sends no body; otherwise the text is encoded as UTF-8, which
                // matches the charset declared in getBodyContentType.
                return jsonObject == null ? null : jsonObject.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                String credentials = "username:password";
                // Base64.NO_WRAP keeps the encoded value on one line; a wrapped value would put a
                // line break inside the header.
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes with the charset named in the Content-Type header, or UTF-8 if none
                    // is named. A body that is not a JSON object, such as a bare array or empty
                    // text, throws JSONException and becomes a ParseError, which reaches the error
                    // listener.
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.i("TAG", "parseNetworkResponse: " + responseString);
                    // parseCacheHeaders derives Volley's cache entry from response headers such as
                    // Cache-Control and ETag.
                    return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {

                    return Response.error(new ParseError(e));
                }
            }
        };
        // 60000 is the initial timeout in milliseconds for each attempt; the backoff multiplier
        // scales it when Volley retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the same request as makeJsonObjectRequest, with the same body, headers and parsing,
     * but with a 10 second timeout and extra logging of errors.
     */
    public void makeControlObjectRequest(Context context, int method, String url, String jsonObject, final VolleyResponseListener listener) {
        Log.i("TAG", "makeJsonObjectRequest: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, null, object -> {
            com.privelor.auramaster.supporting.Log.i("TAG", "onResponse: " + object.toString());
            listener.onResponse(object.toString());
        }, error -> {
            listener.onError(error);
            // Runs after the listener returns, so an exception thrown inside onError skips this
            // log line.
            Log.i("TAG", "onErrorResponse: " + error.toString());

        }) {
            @Override
            public byte[] getBody() {
                return jsonObject == null ? null : jsonObject.getBytes(StandardCharsets.UTF_8);
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                String credentials = "username:password";
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.i("TAG", "parseNetworkResponses: " + responseString);
                    return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // 10000 ms is the initial timeout; unlike the 60 second builder, this one suits calls that
        // should fail fast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the same body, headers and parsing as the other builders, but always tags the request
     * "add" and passes 0 as the timeout to DefaultRetryPolicy.
     */
    public void makeJsonaddRequest(Context context, int method, String url, String jsonObject, final VolleyResponseListener listener) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, null, object -> {
            com.privelor.auramaster.supporting.Log.i("TAG", "onResponse: " + object.toString());
            listener.onResponse(object.toString());
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors of add requests are passed to the listener.
                listener.onError(error);
            }
        }) {
            @Override
            public byte[] getBody() {
                return jsonObject == null ? null : jsonObject.getBytes(StandardCharsets.UTF_8);
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                String credentials = "username:password";
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.i("TAG", "parseNetworkResponse: " + responseString);
                    return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's cancelAll compares tags by reference. Because string literals are shared,
        // cancelRequest called with the literal "add" reaches these requests.
        jsonObjectRequest.setTag("add");
        // Access the RequestQueue through your singleton class.

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Maps a VolleyError to a localized message from the given Context's resources.
     * NoConnectionError is tested before NetworkError, its superclass in Volley. A null error
     * fails every instanceof test and yields UNKNOWN_ERROR.
     */
    public String checkError(VolleyError error, Context myActivity) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            return myActivity.getResources().getString(R.string.no_connection_timeout);
        } else if (error instanceof AuthFailureError) {
            return myActivity.getResources().getString(R.string.authentication_failed);
        } else if (error instanceof ServerError) {
            return myActivity.getResources().getString(R.string.server_error);
        } else if (error instanceof NetworkError) {
            return myActivity.getResources().getString(R.string.network_error);
        } else if (error instanceof ParseError) {
            return myActivity.getResources().getString(R.string.response_parse_error);
        } else {
            return UNKNOWN_ERROR;
        }

    }

    /**
     * Turns an exception into display text by searching its message for known exception class
     * names; the first match in chain order wins. For example, "UserNotFoundException: User does
     * not exist." gives "User not found". An unmatched message is returned unchanged, a null
     * message skips the chain and returns null, and the exception itself must not be null.
     */
    public String checkAwsError(Exception exception) {
        String exceptionMessage = exception.getMessage();
        if (exception.getMessage() != null) {
            if (exception.getMessage().contains("UsernameExistsException")) {
                exceptionMessage = "Username already Exists";
            } else if (exception.getMessage().contains("ResourceNotFoundException")) {
                exceptionMessage = "Resource not found";
            } else if (exception.getMessage().contains("ResourceConflictException")) {
                exceptionMessage = "Resource conflict error";
            } else if (exception.getMessage().contains("InvalidParameterException")) {
                // InvalidParameterException and NotAuthorizedException both map to this same
                // username/password text.
                exceptionMessage = "Invalid Username/Password";
            } else if (exception.getMessage().contains("UserNotConfirmedException")) {
                exceptionMessage = "User not confirmed";
            } else if (exception.getMessage().contains("UserNotFoundException")) {
                exceptionMessage = "User not found";
            } else if (exception.getMessage().contains("InvalidPasswordException")) {
                exceptionMessage = "Invalid Password Format";
            } else if (exception.getMessage().contains("AliasExistsException")) {
                exceptionMessage = "An account with the Phone number/ E-mail already exists";
            } else if (exception.getMessage().contains("CodeMismatchException")) {
                exceptionMessage = "Invalid verification code provided, please try again.";
            } else if (exception.getMessage().contains("CodeDeliveryFailureException")) {
                exceptionMessage = "Verification code could not be delivered, please try again.";
            } else if (exception.getMessage().contains("InvalidLambdaResponseException")) {
                exceptionMessage = "Unable to process the request, please try again.";
            } else if (exception.getMessage().contains("LimitExceededException")) {
                exceptionMessage = "Attempt limit exceeded, please try again later.";
            } else if (exception.getMessage().contains("NotAuthorizedException")) {
                exceptionMessage = "Invalid Username/Password";
            } else {
                exceptionMessage = exception.getMessage();
            }

        }
        return exceptionMessage;

    }

    /**
     * The caller chooses the timeout and the tag. The tag is set on the request and also handed
     * back through both callbacks, so one VolleyResponseWithTag can serve several outstanding
     * requests. The built request is stored in the jsonObjectRequest field, which each call
     * replaces.
     */
    public void makeJsonObjectRequestWithTag(Context context, int timeoutInMillis, int method, String url, String jsonObject, String tag, final VolleyResponseWithTag listener) {
        com.privelor.auramaster.supporting.Log.i("TAG", "makeJsonObjectRequestwithTag: " + url);
        jsonObjectRequest = new JsonObjectRequest(method, url, null, object -> {
            com.privelor.auramaster.supporting.Log.i("TAG", "onResponse: " + object.toString());
            listener.onResponseWithTag(tag, object.toString());
        }, error -> {
            listener.onErrorWithTag(tag, error);

        }) {
            @Override
            public byte[] getBody() {
                return jsonObject == null ? null : jsonObject.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                String credentials = "username:password";
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Logs the HTTP status code before decoding, since the JSON parse below can
                    // still fail on a response Volley accepted.
                    Log.i("TAG", "parseNetworkResponse: " + response.statusCode);
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.i("TAG", "parseNetworkResponse: " + responseString);
                    return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {

                    return Response.error(new ParseError(e));
                }
            }
        };

        // Set before the request is queued, so cancelRequest with the same tag object can find it
        // as soon as this method returns.
        jsonObjectRequest.setTag(tag);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeoutInMillis,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Cancels every queued or in-flight request whose tag is this same object. Volley suppresses
     * delivery for cancelled requests, so neither listener method runs for them.
     */
    public void cancelRequest( String tag, Context context) {
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(tag);
        // Volley's getSequenceNumber advances the queue's counter as it reads it, so this log line
        // consumes a sequence number.
        Log.i("TAG", "cancelRequest: "+VolleySingleton.getInstance(context).getRequestQueue().getSequenceNumber());
    }
}
