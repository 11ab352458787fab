/*
 * Launches the game through GameHost and checks that both native helpers hold the activity and
 * work through it.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.account.AccountHelperWrapper;
import com.cocos.game.admediator.AdMediatorWrapper;

import org.junit.Test;

import java.util.List;

public class AppActivityTest extends GameHost {

    @Test
    public void launchHandsTheActivityToTheNativeHelpers() {
        assertSame(activity, Utils.appActivity);
        assertSame(activity, AdMediatorWrapper.app);

        AdMediatorWrapper.initAllAd("");
        idle();
        // With the test ad SDK, one load after initAllAd reaches the script as a single loaded
        // event.
        assertEquals(List.of("onRewardedVideoLoaded "), events);

        AccountHelperWrapper.signIn();
        idle();
        // 2000 is AppActivity.REQUEST_CODE_GOOGLE_PLAY_SIGN_IN, the code onActivityResult matches
        // to route the result back to AccountHelper.
        assertEquals(2000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
