package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's script bridge (the engine is not part of this repository): it
 * prints what the game's script would receive.
 */
public class JsbBridge {

    public static void sendToScript(String event, String data) {
        System.out.println("script <- " + event + " " + data);
    }
}
