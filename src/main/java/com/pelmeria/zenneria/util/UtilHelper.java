package com.pelmeria.zenneria.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class UtilHelper {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits (the same as PHP md5())
     */
    public static String MD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return MCrypt.bytesToHex(md5.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            // Returns "" on failure instead of a hash.
            return "";
        }
    }

    /**
     * 全角转半角：U+FF01-U+FF5E 转成 ASCII，全角空格 U+3000 转成空格
     */
    public static String ConvertHalf(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Subtracting 0xFEE0 maps each full-width form onto ASCII, so U+FF21 becomes 0x41,
                // "A".
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * 显示长度：ASCII 字符算 1，其他（中文等）算 2
     */
    public static int length(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts per char, so accented Latin letters count 2 and a surrogate pair counts 4.
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    /**
     * 用 c 把 s 补到显示长度 n，例如 getEmptyChar("", 10, "-") 得到 "----------"
     */
    public static String getEmptyChar(String s, int n, String c) {
        StringBuilder sb = new StringBuilder(s);
        // c must not be empty, since i grows by its display length. A two-wide c can pass n by
        // one: getEmptyChar("", 3, "中") gives length 4. A string already at n or longer comes back
        // unchanged.
        for (int i = length(s); i < n; i += length(c)) {
            sb.append(c);
        }
        return sb.toString();
    }
}
