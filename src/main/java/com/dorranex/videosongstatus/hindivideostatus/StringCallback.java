/*
 * Receives the status, headers and body text; the body is "" when the request failed.
 */
package com.dorranex.videosongstatus.hindivideostatus;

public interface StringCallback {
    void onResponse(int statusCode, cz.msebera.android.httpclient.Header[] headers, String body);
}
