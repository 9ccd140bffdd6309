/*
 * Keeps one process-wide Context, preferring the application context so no activity is held; both
 * getters return null until init runs.
 */
package smc.ng;

import android.content.Context;

/**
 * Holds the application Context for the classes that are not handed one (HTTP requests, the
 * database, push). MyApplication fills it first thing in every process.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        // Falls back to the given context when it has no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
