package com.yy.appbase.data;

/**
 * Birthday rules.
 */
public class BirthdayDefines {
    /**
     * The youngest age, in whole years, that may use the app.
     */
    private static final int AGE_RESTRAIN = 13;

    /**
     * Compare whole years of age against this; 13 or older may use the app.
     */
    public static int getAgeRestrain() {
        return AGE_RESTRAIN;
    }
}
