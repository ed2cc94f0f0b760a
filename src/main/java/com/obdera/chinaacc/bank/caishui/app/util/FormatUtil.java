/*
 * Static format checks; the phone check compiles its pattern on every call and matches the whole
 * input string.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class FormatUtil {

    /**
     * 验证固定电话:区号(0开头3到4位)、可选的"-"、7到8位号码,例如 010-12345678
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return Pattern.compile("^0\\d{2,3}-?\\d{7,8}$").matcher(phoneNumber).matches();
    }
}
