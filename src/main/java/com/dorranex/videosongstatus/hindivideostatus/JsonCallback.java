/*
 * Receives the status, headers and parsed JSON body of a successful request.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import org.json.JSONObject;

public interface JsonCallback {
    void onResponse(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject body);
}
