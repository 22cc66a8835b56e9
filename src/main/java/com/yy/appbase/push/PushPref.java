/*
 * Opens the module's private "push_pref" file by name from the application context, so every
 * caller reads the same file.
 */
package com.yy.appbase.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

/**
 * The preferences file of the push module.
 */
public class PushPref {
    private static final String PREF_NAME = "push_pref";

    public static SharedPreferences getDefaultPrf() {
        return RuntimeContext.sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
