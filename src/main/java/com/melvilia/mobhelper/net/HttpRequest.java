/*
 * Groups the HttpCallback interface through which HttpClient hands results to callers.
 */
package com.melvilia.mobhelper.net;

public class HttpRequest {

    public interface HttpCallback {
        void onResponse(String response);

        void onFailure(int httpResponseCode, String error);
    }
}
