/*
 * Stand-in for the Unity engine, which can't be had here. In a game Unity supplies this class;
 * it is compiled for the build and tests only and left out of the plug-in's jar.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity: Unity sets it, here the tests and the example do. */
    public static Activity currentActivity;
}
