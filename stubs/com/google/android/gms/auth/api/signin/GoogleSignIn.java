package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

/**
 * Stand-in for Google sign-in (sign-in services are not rebuilt here): keeps the last signed-in
 * account until a sign-out.
 */
public final class GoogleSignIn {
    /** The account of the last successful sign-in; null before one and after a sign-out. */
    public static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
