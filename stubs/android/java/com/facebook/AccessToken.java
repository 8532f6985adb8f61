// A plain stand-in for the Facebook SDK's AccessToken: it carries the user id and the profile
// that came back with the login result (see CallbackManager), for GraphRequest.newMeRequest.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String userId;
    final JSONObject profile;

    AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public String getUserId() {
        return userId;
    }
}
