// Stand-in for Fast Android Networking's request and its POST builder (the library is not served here): the
// request is sent with okhttp; its JSON answer (or an ANError) reaches the listener on the main looper.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static OkHttpClient client;

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> listener.onError(new ANError(e.toString(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody b = response.body()) {
                    body = b == null ? "" : b.string();
                } catch (IOException e) {
                    onMain(() -> listener.onError(new ANError(e.toString(), e)));
                    return;
                }
                if (!response.isSuccessful()) {
                    // An error status gives only a message of the form "HTTP 404: <body>" in this
                    // stub, while the library's ANError keeps the status and the body in their own
                    // fields (getErrorCode, getErrorBody).
                    ANError error = new ANError("HTTP " + response.code() + ": " + body, null);
                    onMain(() -> listener.onError(error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    onMain(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    onMain(() -> listener.onError(new ANError("answer is not a JSON object: " + body, e)));
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class PostRequestBuilder {
        private final String url;
        private String body = "";
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject == null ? "" : jsonObject.toString();
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** okhttp has no priorities: requests run in the order they are sent. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, body)).build());
        }
    }
}
