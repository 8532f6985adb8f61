// A plain stand-in for the Facebook SDK's CallbackManager. No Facebook service is asked: the
// login that LoginButton starts (request code LoginButton.REQUEST_CODE) is answered by whoever
// handles its intent (on a phone, the service; in runs and tests, the run), and the host
// activity hands that result to onActivityResult, which calls the registered callback:
//   an EXTRA_ERROR extra (the error text)      -> onError(new FacebookException(text))
//   otherwise RESULT_CANCELED                   -> onCancel()
//   otherwise RESULT_OK with an intent          -> onSuccess(LoginResult) carrying the profile
//   anything else (e.g. RESULT_OK, null intent) -> onError
// The profile extras are the Graph field names, and GraphRequest.newMeRequest answers with them:
//   EXTRA_ID "id", EXTRA_FIRST_NAME "first_name", EXTRA_LAST_NAME "last_name", EXTRA_EMAIL "email"
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> callback;

    /** Called by LoginButton.registerCallback. */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return false;
        }
        if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            JSONObject profile = new JSONObject();
            try {
                for (String key : new String[]{EXTRA_ID, EXTRA_FIRST_NAME, EXTRA_LAST_NAME, EXTRA_EMAIL}) {
                    profile.put(key, data.getStringExtra(key));
                }
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
                return true;
            }
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ID), profile)));
        } else {
            callback.onError(new FacebookException("No login result"));
        }
        return true;
    }
}
