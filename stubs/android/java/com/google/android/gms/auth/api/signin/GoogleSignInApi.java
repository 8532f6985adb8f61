// A plain stand-in for Google Play services' GoogleSignInApi. No sign-in service is asked:
// getSignInIntent returns a plain Intent with action ACTION_SIGN_IN, and whoever answers it (on a
// phone, the service; in runs and tests, the run) puts the account into the result intent's
// extras:
//   EXTRA_EMAIL        "com.google.android.gms.auth.api.signin.EMAIL"         -> getEmail()
//   EXTRA_DISPLAY_NAME "com.google.android.gms.auth.api.signin.DISPLAY_NAME"  -> getDisplayName()
//   EXTRA_FAMILY_NAME  "com.google.android.gms.auth.api.signin.FAMILY_NAME"   -> getFamilyName()
//   EXTRA_PHOTO_URL    "com.google.android.gms.auth.api.signin.PHOTO_URL"     -> getPhotoUrl()
// getSignInResultFromIntent gives a successful result when EXTRA_EMAIL is there; a null intent
// or one without EXTRA_EMAIL (a cancel) gives a failed one (status 12501, sign-in cancelled).
// revokeAccess always answers success.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.FAMILY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.PHOTO_URL";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_FAMILY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
