// Stand-in for the sign-in service's account state: it holds the account a test sets with
// setAccount; until then nobody is signed in (uid 0, not registered today, empty country).
package com.yy.appbase.account;

public class AccountUtil {

    private static volatile long sUid = 0;
    private static volatile boolean sTodayRegister = false;
    private static volatile String sRealCountry = "";

    public static long getUid() {
        return sUid;
    }

    public static boolean isTodayRegister() {
        return sTodayRegister;
    }

    public static String realCountry() {
        return sRealCountry;
    }

    /**
     * Signs in the given account; uid 0 with an empty country signs out.
     */
    public static void setAccount(long uid, boolean todayRegister, String realCountry) {
        sUid = uid;
        sTodayRegister = todayRegister;
        sRealCountry = realCountry;
    }
}
