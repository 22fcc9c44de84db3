/*
 * A lazily created singleton wraps one asynchronous HTTP client, fetches a URL and hands the
 * parsed JSON object to a JsonCallback. The body is decoded as UTF-8 and passed through
 * Html.fromHtml before parsing, so HTML entities become characters. Failures and bodies that do
 * not parse produce no callback.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.text.Html;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiClient {
    private static JsonApiClient instance;
    private com.loopj.android.http.AsyncHttpClient client;

    private JsonApiClient() {
        this.client = new com.loopj.android.http.AsyncHttpClient();
    }

    public static JsonApiClient getInstance() {
        // There is no locking here; the first call creates the instance.
        if (instance == null) {
            instance = new JsonApiClient();
        }

        return instance;
    }

    public void fetchJson(String url, final JsonCallback callback) {
        // The timeout of 120000 ms (two minutes) is set on the shared client, so it holds for
        // every later request too.
        this.client.setTimeout(120000);
        this.client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
            public void onStart() {
            }

            public void onRetry(int progress) {
            }

            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    callback.onResponse(statusCode, headers, new JSONObject(Html.fromHtml(new String(responseBody, "UTF-8")).toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
