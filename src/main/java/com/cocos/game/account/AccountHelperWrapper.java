package com.cocos.game.account;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cocos.game.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge between the script side and AccountHelper. Every sign-in, silent sign-in and
 * sign-out ends in toConnectAccount.
 */
public class AccountHelperWrapper {
    private static final String TAG = "AccountHelperWrapper";

    public static void signInSilently() {
        Log.d(TAG, "signInSilently");
        AccountHelper.getInstance().signInSilentlyByGooglePlay();
    }

    public static void signIn() {
        Log.d(TAG, "signIn");
        AccountHelper.getInstance().signInIntentByGooglePlay();
    }

    public static void signOut() {
        Log.d(TAG, "signOut");
        AccountHelper.getInstance().signOutByGooglePlay();
    }

    /**
     * An empty id with an empty provider is a failure; an empty id with "googlePlay" is a sign-out.
     */
    public static void toConnectAccount(String playerId, String provider) {
        Map<String, String> account = new HashMap<>();
        account.put("playerId", playerId);
        account.put("provider", provider);
        Utils.InfoToJs("toConnectAccount", JSON.toJSONString(account));
    }
}
