// A plain stand-in for Google Play services' GoogleSignInAccount, filled from the sign-in
// result intent's extras (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String familyName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, String familyName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
