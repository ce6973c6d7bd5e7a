package com.scoreloop.client.android.ui;

import android.content.Context;

/** Stand-in for Scoreloop's singleton access. */
public final class ScoreloopManagerSingleton {
    private static ScoreloopManager manager;

    public static void init(Context context, String gameSecret) {
        if (manager == null) manager = new ScoreloopManager();
    }

    public static ScoreloopManager get() {
        if (manager == null) throw new IllegalStateException("ScoreloopManagerSingleton.init was not called");
        return manager;
    }

    public static void destroy() {
        manager = null;
    }
}
