package com.google.android.gms.games;

import android.view.View;

/**
 * Stand-in for Play Games: the stand-in shows no popups, so there is no view to attach them to.
 */
public class GamesClient {

    public void setViewForPopups(View view) {
    }
}
