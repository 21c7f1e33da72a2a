package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;

import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the RxJava 2 face of the Fast Android Networking library, which no registry serves:
 * only the members the app calls. A request is sent through OkHttp (the client given to
 * AndroidNetworking.initialize) when its observable is subscribed; the body of the reply is emitted
 * once, and a status of 400 or more, or an I/O failure, reaches onError.
 */
public class Rx2AndroidNetworking {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Builder post(String url) {
        return new Builder(url, true);
    }

    public static Builder get(String url) {
        return new Builder(url, false);
    }

    public static class Builder {
        private final String url;
        private final boolean post;
        private String body = "{}";

        Builder(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject.toString();
            return this;
        }

        public StringRequest build() {
            Request.Builder request = new Request.Builder().url(url);
            if (post) request.post(RequestBody.create(JSON, body));
            return new StringRequest(request.build());
        }
    }

    public static class StringRequest {
        private final Request request;

        StringRequest(Request request) {
            this.request = request;
        }

        public Observable<String> getStringObservable() {
            return Observable.fromCallable(() -> {
                try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
                    if (response.code() >= 400) {
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    return response.body().string();
                }
            });
        }
    }
}
