/*
 * Hands out increasing numbers that survive restarts, kept in a private SharedPreferences file.
 */
package com.ng.ad.form;

import android.content.SharedPreferences;

import com.ng.ad.utils.TtggConfig;

/**
 * A persisted increasing number (the showing order; smaller comes first).
 */
public final class PersistentCounter
{

    public static synchronized int nextNumber()
    {
        SharedPreferences sp = TtggConfig.getInstance().getAppContext().getSharedPreferences("ttgg_counter", 0);
        // The very first call returns 1.
        int next = sp.getInt("number", 0) + 1;
        // commit writes synchronously, so the next call, serialized by the class lock, reads this
        // value.
        sp.edit().putInt("number", next).commit();
        return next;
    }
}
