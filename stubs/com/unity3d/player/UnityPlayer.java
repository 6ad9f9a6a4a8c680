package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, which hosts these plug-ins in the game; Unity is not rebuilt here.
 * It holds only what the plug-ins call and is left out of the built jar.
 */
public class UnityPlayer {
    /** The game's activity, set by the host. */
    public static Activity currentActivity;

    /** Prints the message a C# script on the game object would receive. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity invokes the C# method; this stub just prints.
        System.out.println(gameObject + " " + method + " " + message);
    }
}
