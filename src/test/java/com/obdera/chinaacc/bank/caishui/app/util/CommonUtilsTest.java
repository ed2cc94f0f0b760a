/*
 * Plain JUnit tests, without Robolectric, of CommonUtils' static helpers: the mobile number and
 * user name patterns, the isFastClick guard driven by the static lastClickTime, the compact date
 * format and firstWord's split.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The input rules that registration, password recovery, the lists and every signed request rest on. */
public class CommonUtilsTest {

    @Test
    public void mobileAndUserNameRules() {
        assertTrue(CommonUtils.isMobileNumber("13812345678"));
        assertTrue(CommonUtils.isMobileNumber("18912345678"));
        assertTrue(CommonUtils.isMobileNumber("17712345678"));
        assertTrue(CommonUtils.isMobileNumber("19912345678"));
        // A comma, or 2 as the second digit, is rejected; the next two cases fail on length, ten
        // and twelve digits.
        assertFalse(CommonUtils.isMobileNumber("1,812345678"));
        assertFalse(CommonUtils.isMobileNumber("12812345678"));
        assertFalse(CommonUtils.isMobileNumber("1381234567"));
        assertFalse(CommonUtils.isMobileNumber("138123456789"));
        assertTrue(CommonUtils.isValidUsername("user_01"));
        assertTrue(CommonUtils.isValidUsername("abcd"));
        // Four ASCII characters pass and three fail, twenty-one fail, and Chinese characters or a
        // space fail.
        assertFalse(CommonUtils.isValidUsername("abc"));
        assertFalse(CommonUtils.isValidUsername("abcdefghij0123456789x"));
        assertFalse(CommonUtils.isValidUsername("用户名称"));
        assertFalse(CommonUtils.isValidUsername("user name"));
    }

    @Test
    public void fastClickGuardAndSigningTime() throws Exception {
        // Resetting lastClickTime makes the first call count as slow whatever earlier tests did;
        // the immediate second call is fast, and after 350 ms it is slow again.
        CommonUtils.lastClickTime = 0;
        assertFalse(CommonUtils.isFastClick());
        assertTrue(CommonUtils.isFastClick());
        Thread.sleep(350);
        assertFalse(CommonUtils.isFastClick());

        Calendar cal = Calendar.getInstance();
        cal.set(2016, Calendar.MARCH, 5, 7, 8, 9);
        // 2016-03-05 07:08:09 becomes "20160305070809": year, month, day, hour, minute, second,
        // each zero-padded, no separators.
        assertEquals("20160305070809", CommonUtils.formatDate(cal.getTime()));
        assertEquals("北京", CommonUtils.firstWord("北京 海淀"));
    }
}
