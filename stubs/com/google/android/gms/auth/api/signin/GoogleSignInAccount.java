package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google sign-in: a signed-in account, here the Games player it stands for, granted
 * the Games scopes.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    public GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(Arrays.asList(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray()));
    }
}
