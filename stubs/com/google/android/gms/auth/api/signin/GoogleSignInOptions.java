package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google sign-in: the options of a Games sign-in.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

    private final Scope[] scopes;

    private GoogleSignInOptions(Scope... scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.clone();
    }
}
