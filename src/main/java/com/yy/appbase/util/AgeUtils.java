/*
 * Age helpers built on birthday strings of the form year-month-day. isAgeInValid puts an age check
 * behind an AB test: it computes the age with getAgeFromBirthTime and compares it with the minimum
 * from BirthdayDefines. isOldAmericaUser flags one fixed birthday for users whose real country is
 * listed in the age-restrain config or is "us", at most once per uid. getBirthdayString builds the
 * same zero-padded form that getAgeFromBirthTime parses.
 */
package com.yy.appbase.util;

import android.text.TextUtils;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.BirthdayDefines;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.AConfigData;
import com.yy.appbase.unifyconfig.config.AgeRestrainConfig;
import com.yy.base.logger.MLog;
import com.yy.base.utils.SettingFlags;

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AgeUtils {

    private static final String TAG = "AgeUtils";

    /**
     * Returns false when the AB test is unset or in group A. Otherwise it returns true for an
     * empty birthday or for an age below the restrain value; for example, age 15 against a limit
     * of 16 gives true.
     */
    public static boolean isAgeInValid(String birthday) {
        if (NewABDefine.HAGO_AGE_BLOCK.getTest() == null || NAB.A.equals(NewABDefine.HAGO_AGE_BLOCK.getTest())) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "checkAagInvalid ABResult:A");
            }
            return false;
        }
        int age = getAgeFromBirthTime(birthday);
        int year = BirthdayDefines.getAgeRestrain();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkAagInvalid age:%s year:%s", age, year);
        }
        if (!TextUtils.isEmpty(birthday) && age >= year) {
            return false;
        }
        return true;
    }

    public static boolean isOldAmericaUser(String birthday) {

        boolean isTargetCountry = false;
        AConfigData aConfigData = UnifyConfig.INSTANCE.getConfigData(BssCode.AGE_RESTRAIN_CONFIG);
        if (aConfigData instanceof AgeRestrainConfig) {
            AgeRestrainConfig config = (AgeRestrainConfig) aConfigData;
            if (config.getData() != null && config.getData().getAppEntryCountry() != null) {
                List<String> appEntryCountry = config.getData().getAppEntryCountry();
                isTargetCountry = appEntryCountry.contains(AccountUtil.realCountry());
            }
        }

        // The "us" country counts as a target even when the config is missing or lists other
        // countries.
        isTargetCountry |= "us".equals(AccountUtil.realCountry());

        // The per-uid flag is stored before returning true, so each uid gets true here once; later
        // calls with the same birthday return false.
        if ("2007-01-01".equals(birthday) && isTargetCountry
                && !SettingFlags.getBoolean("birth" + AccountUtil.getUid(), false)) {
            SettingFlags.setBoolean("birth" + AccountUtil.getUid(), true);
            return true;
        }
        return false;
    }


    @NotNull
    public static String getBirthdayString(int year, int month, int day) {
        String yearStr = String.valueOf(year);
        String monthStr = String.valueOf(month);
        // Single-digit parts are padded; for example, month 3 and day 7 become "03" and "07". The
        // year is left as is.
        if (!TextUtils.isEmpty(monthStr) && monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }
        String dayStr = String.valueOf(day);
        if (!TextUtils.isEmpty(dayStr) && dayStr.length() == 1) {
            dayStr = "0" + dayStr;
        }
        return yearStr + "-" + monthStr + "-" + dayStr;
    }


    public static int getAgeFromBirthTime(final String birthTimeString) {
        if (TextUtils.isEmpty(birthTimeString)) {
            return 0;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "birthTimeString: " + birthTimeString);
        }

        // Expects three dash-separated numeric parts; a non-numeric part makes the method log and
        // return 0.
        final String[] strs = birthTimeString.trim().split("-");
        int selectYear = 0;
        int selectMonth = 0;
        int selectDay = 0;
        try {
            selectYear = Integer.parseInt(strs[0]);
            selectMonth = Integer.parseInt(strs[1]);
            selectDay = Integer.parseInt(strs[2]);
        } catch (NumberFormatException e) {
            MLog.error(TAG, "NumberFormatException", e);
            return 0;
        }
        final Calendar cal = Calendar.getInstance();
        final int yearNow = cal.get(Calendar.YEAR);
        final int monthNow = cal.get(Calendar.MONTH) + 1;
        final int dayNow = cal.get(Calendar.DAY_OF_MONTH);
        final int yearMinus = yearNow - selectYear;
        final int monthMinus = monthNow - selectMonth;
        final int dayMinus = dayNow - selectDay;
        int age = yearMinus;
        // Subtracts a year when this year's birthday has not passed yet. A matching month with
        // dayMinus 0 also subtracts, so yearMinus 24, monthMinus 0 and dayMinus 0 give 23.
        if (monthMinus < 0) {
            age--;
        } else if (monthMinus == 0) {
            if (dayMinus <= 0) {
                age--;
            }
        }
        // A birthday in the future would give a negative age, which is clamped to 0.
        return Math.max(age, 0);
    }


}
