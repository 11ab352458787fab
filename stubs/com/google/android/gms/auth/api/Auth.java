package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in (sign-in services are not rebuilt here): reads the answer of the
 * account screen, whose extras name the chosen player.
 */
public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        /** Null without data; a failed result when no player was chosen. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String playerId = data.getStringExtra(GoogleSignInClient.EXTRA_PLAYER_ID);
            if (playerId == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(playerId, data.getStringExtra(GoogleSignInClient.EXTRA_PLAYER_NAME));
            GoogleSignIn.lastSignedInAccount = account;
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    }
}
