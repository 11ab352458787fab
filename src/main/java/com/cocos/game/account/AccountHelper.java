/*
 * Signs the player into Google Play Games and reports the outcome through
 * AccountHelperWrapper.toConnectAccount: the player id with "googlePlay" on success, empty strings
 * on failure, and an empty id with "googlePlay" after a successful sign-out. init must run first,
 * since every path uses the stored context, activity and sign-in options. Silent sign-in reuses a
 * cached account or asks Play services quietly, while interactive sign-in launches a screen whose
 * returned Intent dealActivityResultByGooglePlay parses. Each successful path stores signInAccount
 * and then fetches the current Player, and that fetch is where the account is reported.
 */
package com.cocos.game.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.game.AppActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class AccountHelper {
    /**
     * Created lazily by getInstance, so all callers share one helper and the state it keeps
     * between sign-in steps.
     */
    private static AccountHelper instance;

    private static final String TAG = "AccountHelper";
    private Context context;
    private Activity activity;
    private GoogleSignInOptions gso;
    /**
     * Set by each successful sign-in path before onSignInSuccessByGooglePlay reads it; sign-out
     * does not clear it here.
     */
    private GoogleSignInAccount signInAccount = null;
    private Player player = null;

    public static AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    /**
     * Shared tail of all sign-in paths: it points Games popups at this activity's window, then
     * requests the current Player asynchronously. The flag picks the failure response. It is true
     * only when a cached account was reused silently, and then the account is signed out and
     * signOutByGooglePlay does the reporting. When it is false, empty strings are reported
     * directly.
     */
    private void onSignInSuccessByGooglePlay(boolean needToSignOutIfFailed) {
        Games.getGamesClient(context, signInAccount).setViewForPopups(activity.getWindow().getDecorView());
        Task<Player> playerTask = Games.getPlayersClient(activity, signInAccount).getCurrentPlayer();
        // Registering with the activity scopes the listener to it, so Play services removes it
        // when the activity stops.
        playerTask.addOnCompleteListener(activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "player client get success");
                    player = task.getResult();
                    Log.d(TAG, "player info: " + player.getPlayerId() + " " + player.getDisplayName());
                    // The platform tag "googlePlay" accompanies the id only on this success path.
                    AccountHelperWrapper.toConnectAccount(player.getPlayerId(), "googlePlay");
                } else {
                    Log.d(TAG, "player client get failed");
                    if (needToSignOutIfFailed) {
                        signOutByGooglePlay();
                    } else {
                        AccountHelperWrapper.toConnectAccount("", "");
                    }
                }
            }
        });
    }

    private void toDisconnectAccount(String lastAccountName) {
    }

    public void dealActivityResultByGooglePlay(Intent data) {
        // Parses the Intent returned by the sign-in screen that signInIntentByGooglePlay starts; a
        // null result is reported the same way as a failed sign-in.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            Log.d(TAG, "player sign in error，no result ");
            AccountHelperWrapper.toConnectAccount("", "");
            return;
        }
        if (result.isSuccess()) {
            Log.d(TAG, "player signed in succeed");
            signInAccount = result.getSignInAccount();
            // false because the user has just signed in, so a failed player lookup reports empty
            // strings rather than signing out.
            onSignInSuccessByGooglePlay(false);
        } else {
            // Status code and message are only logged; the caller receives the same empty pair as
            // for a null result.
            Log.d(TAG, "player sign in error msg: " + result.getStatus().getStatusMessage()
                    + "  statusId: " + result.getStatus().getStatusCode());
            AccountHelperWrapper.toConnectAccount("", "");
        }
    }

    public void init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // These default games options build every sign-in client and supply the scopes checked
        // during silent sign-in.
        gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
    }

    public void signInIntentByGooglePlay() {
        // The client is built and the screen launched on the UI thread, so callers on other
        // threads can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);
                Intent intent = signInClient.getSignInIntent();
                // The request code lets the activity match the returned result to this sign-in.
                activity.startActivityForResult(intent, AppActivity.REQUEST_CODE_GOOGLE_PLAY_SIGN_IN);
            }
        });
    }

    public void signInSilentlyByGooglePlay() {
        // A cached account that already grants the games scopes skips the round trip; otherwise
        // silentSignIn asks Play services, which fails when the user must interact.
        GoogleSignInAccount lastSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (GoogleSignIn.hasPermissions(lastSignInAccount, gso.getScopeArray())) {
            Log.d(TAG, "already signed in");
            signInAccount = lastSignInAccount;
            // true because the cached account may be stale: if fetching the player fails, the
            // account is signed out.
            onSignInSuccessByGooglePlay(true);
        } else {
            Log.d(TAG, "have not signed in before");
            GoogleSignInClient signInClient = GoogleSignIn.getClient(context, gso);
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "player has silent signed in");
                        signInAccount = task.getResult();
                        onSignInSuccessByGooglePlay(false);
                    } else {
                        // The ApiException status code is logged, and the game is told of the
                        // failure with empty strings, leaving a manual sign-in to
                        // signInIntentByGooglePlay.
                        Log.d(TAG, "player need manuel to sign in " + ((ApiException) task.getException()).getStatusCode());
                        AccountHelperWrapper.toConnectAccount("", "");
                    }
                }
            });
        }

    }

    public void signOutByGooglePlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);
                Task<Void> task = signInClient.signOut();
                task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "google play sign out succeed");
                            // An empty id with "googlePlay" marks a completed sign-out, distinct
                            // from the all-empty pair used for failures.
                            AccountHelperWrapper.toConnectAccount("", "googlePlay");
                        } else {
                            Log.d(TAG, "google play sign out failed");
                            AccountHelperWrapper.toConnectAccount("", "");
                        }
                    }
                });
            }
        });
    }
}
