/*
 * Holds two HttpCallback implementations for mob requests. PhoneListCallback decodes the response
 * with StringCodec, stores any returned phone numbers through PhoneHistory, and then forwards the
 * raw response to a wrapped callback. UploadCallback only logs the outcome of an upload.
 */
package com.melvilia.mobhelper.request;

import android.content.Context;
import android.util.Log;

import com.melvilia.mobhelper.net.HttpRequest;
import com.melvilia.mobhelper.store.PhoneHistory;
import com.melvilia.mobhelper.store.ResponseParser;
import com.melvilia.mobhelper.store.StringCodec;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class RequestTask {

    //本机码查询到的手机号列表，保存为历史记录
    public static class PhoneListCallback implements HttpRequest.HttpCallback {
        private final HttpRequest.HttpCallback callback;
        private final Context context;

        public PhoneListCallback(RequestTask task, HttpRequest.HttpCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            // The response is decoded before parsing, but the wrapped callback still receives the
            // undecoded text.
            String value = StringCodec.decode(response);
            if (ResponseParser.isSuccess(value)) {
                JSONArray array = ResponseParser.getData(value).optJSONArray("phones");
                List<String> list = new ArrayList<>();
                // A missing phones array gives an empty list, which is still saved.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                // History is saved before forwarding, so it is already stored when the wrapped
                // callback runs.
                PhoneHistory.savePhoneHistory(context, list);
            }
            // A null wrapped callback is allowed; in that case only the history is updated.
            if (callback != null) {
                callback.onResponse(response);
            }
        }

        @Override
        public void onFailure(int httpResponseCode, String error) {
            if (callback != null) {
                callback.onFailure(httpResponseCode, error);
            }
        }
    }

    //上传手机号的结果
    public static class UploadCallback implements HttpRequest.HttpCallback {
        public UploadCallback(RequestTask task) {
        }

        @Override
        public void onResponse(String response) {
            String value = StringCodec.decode(response);
            // The code and message are joined without a separator, e.g. code 0 with message ok
            // logs upload = 0ok.
            Log.i("json", "upload = " + ResponseParser.getCode(value) + ResponseParser.getMessage(value));
        }

        @Override
        public void onFailure(int httpResponseCode, String error) {
            Log.i("json", "upload = " + httpResponseCode + error);
        }
    }
}
