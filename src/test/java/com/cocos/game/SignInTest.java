/*
 * Tests Google sign-in through AccountHelperWrapper against the sign-in stubs. signIn answers the
 * account screen's result. accounts turns what was sent to the script into "playerId,provider"
 * strings and clears events, so each assertion sees only what arrived since the previous call.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.game.account.AccountHelperWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class SignInTest extends GameHost {

    /** The accounts sent to the script, as "playerId,provider". */
    private List<String> accounts() {
        List<String> accounts = new ArrayList<>();
        for (String event : events) {
            // Every queued event is expected to be a toConnectAccount one, and the text after that
            // prefix is parsed as JSON.
            JSONObject account = JSON.parseObject(event.substring("toConnectAccount ".length()));
            accounts.add(account.getString("playerId") + "," + account.getString("provider"));
        }
        events.clear();
        return accounts;
    }

    /** Signs in through the account screen, which answers with the given data and result. */
    private void signIn(Intent data, int resultCode) {
        AccountHelperWrapper.signIn();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The account screen must have been started with request code 2000; if none was started,
        // request is null and this throws.
        assertEquals(2000, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    private void signInAnn() {
        signIn(new Intent().putExtra(GoogleSignInClient.EXTRA_PLAYER_ID, "p42")
                .putExtra(GoogleSignInClient.EXTRA_PLAYER_NAME, "Ann"), Activity.RESULT_OK);
    }

    @Test
    public void signInThroughTheAccountScreenConnectsThePlayer() {
        signInAnn();
        assertEquals(List.of("p42,googlePlay"), accounts());
    }

    @Test
    public void aCancelledScreenOrNoDataFails() {
        signIn(new Intent(), Activity.RESULT_CANCELED);
        signIn(null, Activity.RESULT_CANCELED);
        // A failed sign-in sends empty strings for both the player id and the provider, which
        // gives ",".
        assertEquals(List.of(",", ","), accounts());
    }

    @Test
    public void silentSignInConnectsOnlyACachedAccountAndShowsNoScreen() {
        AccountHelperWrapper.signInSilently();
        idle();
        assertEquals(List.of(","), accounts());

        signInAnn();
        // Discards the event of the sign-in itself, so the next assertion sees only the silent
        // sign-in.
        accounts();
        AccountHelperWrapper.signInSilently();
        idle();
        assertEquals(List.of("p42,googlePlay"), accounts());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutForgetsTheAccount() {
        signInAnn();
        accounts();
        AccountHelperWrapper.signOut();
        idle();
        // Sign-out still names the googlePlay provider, but with an empty player id.
        assertEquals(List.of(",googlePlay"), accounts());

        AccountHelperWrapper.signInSilently();
        idle();
        assertEquals(List.of(","), accounts());
    }
}
