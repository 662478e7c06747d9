/*
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, with
 * the id, email and name of the signed-in account from the stand-in's settings file.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * The parameters are ignored in this stub, unlike the SDK, where they choose the returned
     * fields; here id, email and name come back whenever set.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : new String[]{"id", "email", "name"}) {
                        if (mToken.mAccount.getProperty(field, "").length() > 0) {
                            me.put(field, mToken.mAccount.getProperty(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
