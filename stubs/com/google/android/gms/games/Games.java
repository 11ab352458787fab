package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games (sign-in services are not rebuilt here): clients for a signed-in account.
 */
public final class Games {

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}
