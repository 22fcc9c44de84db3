/*
 * A lazily created singleton GETs a URL and hands the body, decoded as UTF-8, to a StringCallback.
 * Unlike JsonApiClient, it keeps the library's default timeout. It also calls back on failure, so
 * callers hear back from failed requests as well as successful ones.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import java.io.UnsupportedEncodingException;

public class StringApiClient {
    private static StringApiClient instance = null;
    private com.loopj.android.http.AsyncHttpClient client;

    /**
     * Protected, so subclasses and this package can construct it; getInstance returns the shared
     * one.
     */
    protected StringApiClient() {
        this.client = new com.loopj.android.http.AsyncHttpClient();
        // Callers encode their query values, which loopj would otherwise decode again.
        this.client.setURLEncodingEnabled(false);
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

            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 whatever charset the headers name.
                    callback.onResponse(statusCode, headers, new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // A failed request answers "", which callers take as an empty response.
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                callback.onResponse(statusCode, headers, "");
            }
        });
    }
}
