package com.ta.utdid2.android.utils;

/** Stand-in for StringUtils of Alipay's utdid library, which no registry serves. */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
