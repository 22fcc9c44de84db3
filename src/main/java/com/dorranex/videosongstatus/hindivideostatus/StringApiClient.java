package com.dorranex.videosongstatus.hindivideostatus;

import java.io.UnsupportedEncodingException;

/**
 * Lazily created singleton. The protected constructor allows subclasses.
 */
public class StringApiClient {
    private static StringApiClient instance = null;
    private do_.a_2 client;

    protected StringApiClient() {
        this.client = new do_.a_2();
    }

    public static StringApiClient getInstance() {
        if (instance == null) {
            instance = new StringApiClient();
        }

        return instance;
    }

    public void fetchString(String url, final StringCallback callback) {
        this.client.a(url, new do_.c_2() {
            public void a() {
            }

            public void a(int progress) {
            }

            // The body is decoded as UTF-8 as is, without the HTML unescaping that JsonApiClient
            // applies.
            public void a(int statusCode, dr.e_2[] headers, byte[] responseBody) {
                try {
                    callback.onResponse(statusCode, headers, new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // The callback is never called on failure, so callers cannot tell a failed request
            // from a pending one.
            public void a(int statusCode, dr.e_2[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
