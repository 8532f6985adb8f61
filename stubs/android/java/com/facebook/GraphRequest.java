// A plain stand-in for the Facebook SDK's GraphRequest: no Graph API is asked. A "me" request
// answers, at once and without error, with the profile carried by the access token (see
// CallbackManager for its keys); the requested fields are not applied.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        callback.onCompleted(accessToken.profile, new GraphResponse(accessToken.profile));
    }
}
