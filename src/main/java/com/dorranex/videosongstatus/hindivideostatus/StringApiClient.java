package com.dorranex.videosongstatus.hindivideostatus;

import java.io.UnsupportedEncodingException;

/**
 * Lazily created singleton. The protected constructor allows subclasses.
 */
public class StringApiClient {
    private static StringApiClient instance = null;
    private com.loopj.android.http.AsyncHttpClient client;

    protected StringApiClient() {
        this.client = new com.loopj.android.http.AsyncHttpClient();
    }

    public static StringApiClient getInstance() {
        if (instance == null) {
            instance = new StringApiClient();
        }

        return instance;
    }

    public void fetchString(String url, final StringCallback callback) {
        this.client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
            public void onStart() {
            }

            public void onRetry(int progress) {
            }

            // The body is decoded as UTF-8 as is, without the HTML unescaping that JsonApiClient
            // applies.
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    callback.onResponse(statusCode, headers, new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // The callback is never called on failure, so callers cannot tell a failed request
            // from a pending one.
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
