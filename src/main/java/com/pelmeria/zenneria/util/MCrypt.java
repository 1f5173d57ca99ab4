package com.pelmeria.zenneria.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加密（PKCS5 padding），结果用 bytesToHex 转成十六进制字符串后发给服务器。
 * The source held no key or IV; these two 16-byte values are this app's own placeholders.
 */
public class MCrypt {
    private static final String SECRET_KEY = "tablekey16bytes!";
    private static final String IV = "tableiv-16bytes!";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes and the IV exactly 16 bytes for AES/CBC, or init
        // throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        // PKCS5 padding rounds the output up to the next multiple of 16 bytes: 5 bytes of text
        // give 16, and 16 give 32.
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /**
     * bytes as lowercase hex, two digits each
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The mask widens each byte to 0 to 255, so -1 prints as "ff" and every byte gives two
            // digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
