package com.dorranex.videosongstatus.hindivideostatus;

/**
 * Receives the status, headers and UTF-8 text of a successful response.
 */
public interface StringCallback {
    void onResponse(int statusCode, dr.e_2[] headers, String body);
}
