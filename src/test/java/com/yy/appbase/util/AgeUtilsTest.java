/*
 * Checks AgeUtils date formatting, age from a "yyyy-M-d" birthday, the under-age block that
 * depends on the HAGO_AGE_BLOCK test group, and the once-per-uid old US user check. Birthdays are
 * built relative to today so results do not depend on the run date. setUp puts the experiment in
 * group B; tearDown clears it, the account and AGE_RESTRAIN_CONFIG.
 */
package com.yy.appbase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.base.env.RuntimeContext;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeUtilsTest {

    @Before
    public void setUp() {
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        NewABDefine.HAGO_AGE_BLOCK.setTest(NAB.B);
    }

    @After
    public void tearDown() {
        NewABDefine.HAGO_AGE_BLOCK.setTest(null);
        AccountUtil.setAccount(0, false, "");
        UnifyConfig.INSTANCE.onConfigArrived(BssCode.AGE_RESTRAIN_CONFIG, "{}");
    }

    /** The date the given years before today, moved by days, as "yyyy-M-d". */
    private static String birthday(int years, int days) {
        Calendar c = Calendar.getInstance();
        // Days are shifted before the years are subtracted, so birthday(13, -1) is yesterday's
        // date 13 years back.
        c.add(Calendar.DAY_OF_MONTH, days);
        return (c.get(Calendar.YEAR) - years) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void ageRules() {
        // Month and day are zero-padded to two digits.
        assertEquals("2001-03-05", AgeUtils.getBirthdayString(2001, 3, 5));
        assertEquals("2001-11-25", AgeUtils.getBirthdayString(2001, 11, 25));
        assertEquals(20, AgeUtils.getAgeFromBirthTime(birthday(20, -1)));
        assertFalse(AgeUtils.isAgeInValid(birthday(20, -1)));
        // Under group B a five-year-old counts as invalid.
        assertTrue(AgeUtils.isAgeInValid(birthday(5, -1)));
        AccountUtil.setAccount(1, false, "us");
        assertTrue(AgeUtils.isOldAmericaUser("2007-01-01"));
    }

    @Test
    public void birthdayItselfCountsAsPreviousAge() {
        // On the 13th birthday itself the age is still 12; it reads 13 only from the next day.
        assertEquals(13, AgeUtils.getAgeFromBirthTime(birthday(13, -1)));
        assertEquals(12, AgeUtils.getAgeFromBirthTime(birthday(13, 0)));
        assertEquals(12, AgeUtils.getAgeFromBirthTime(birthday(13, 1)));
        // A birthday in the future gives 0.
        assertEquals(0, AgeUtils.getAgeFromBirthTime(birthday(-2, 0)));
        assertFalse(AgeUtils.isAgeInValid(birthday(13, -1)));
        // 13 passes and 12 fails, so the boundary sits between them.
        assertTrue(AgeUtils.isAgeInValid(birthday(13, 0)));
    }

    @Test
    public void emptyOrBadBirthday() {
        // Empty, null or unparsable text gives age 0, and empty text counts as invalid in group B.
        assertEquals(0, AgeUtils.getAgeFromBirthTime(""));
        assertEquals(0, AgeUtils.getAgeFromBirthTime(null));
        assertEquals(0, AgeUtils.getAgeFromBirthTime("20x0-1-1"));
        assertTrue(AgeUtils.isAgeInValid(""));
    }

    @Test
    public void controlGroupNeverBlocks() {
        // In group A, and with no group, both a five-year-old and an empty birthday pass.
        NewABDefine.HAGO_AGE_BLOCK.setTest(NAB.A);
        assertFalse(AgeUtils.isAgeInValid(birthday(5, 0)));
        assertFalse(AgeUtils.isAgeInValid(""));
        NewABDefine.HAGO_AGE_BLOCK.setTest(null);
        assertFalse(AgeUtils.isAgeInValid(birthday(5, 0)));
    }

    @Test
    public void oldAmericaUserOncePerUid() {
        AccountUtil.setAccount(1, false, "us");
        // Born 2007-01-01 qualifies but a day later does not, and a second call for the same uid
        // returns false.
        assertFalse(AgeUtils.isOldAmericaUser("2007-01-02"));
        assertTrue(AgeUtils.isOldAmericaUser("2007-01-01"));
        assertFalse(AgeUtils.isOldAmericaUser("2007-01-01"));
        // A BR account is not counted until AGE_RESTRAIN_CONFIG lists BR; a new uid 3 in us
        // qualifies again.
        AccountUtil.setAccount(2, false, "BR");
        assertFalse(AgeUtils.isOldAmericaUser("2007-01-01"));
        UnifyConfig.INSTANCE.onConfigArrived(BssCode.AGE_RESTRAIN_CONFIG, "{\"appEntryCountry\":[\"BR\"]}");
        assertTrue(AgeUtils.isOldAmericaUser("2007-01-01"));
        AccountUtil.setAccount(3, false, "us");
        assertTrue(AgeUtils.isOldAmericaUser("2007-01-01"));
    }
}
