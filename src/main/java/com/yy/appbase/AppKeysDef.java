package com.yy.appbase;

import android.content.Context;
import android.content.Intent;

import com.yy.base.env.RuntimeContext;

/**
 * Names of the installed app, used to build explicit intents to its activities.
 */
public class AppKeysDef {

    public static String getAppPackageName() {
        return RuntimeContext.sApplicationContext.getPackageName();
    }

    /**
     * The class name of the activity the launcher starts for this package.
     */
    public static String getLauncherActivity() {
        Context context = RuntimeContext.sApplicationContext;
        // Asks the package manager for the intent the launcher starts for this package; its
        // component names the launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent.getComponent().getClassName();
    }
}
