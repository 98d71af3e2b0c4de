/*
 * Builds random strings of a requested length from fixed alphabets, choosing one character
 * uniformly for each position.
 */
package cn.talbenia.seal.sdk.e;

import java.util.Random;

/**
 * RandomStrings
 */
public class RandomStrings {


    /**
     * 随机产生字母和数字,区分大小写
     * @param len 返回的String的长度
     * @return 长度为len的String，其中的每个字符都是随机产生的字母和数字
     */
    public static String randomAlphanumeric(int len) {
        StringBuffer buffer = new StringBuffer();
        // The 62 characters are 26 lower-case letters, 26 upper-case letters and 10 digits.
        // nextInt(62) returns 0 to 61, so the index always falls within str. A len of zero or less
        // returns "".
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            buffer.append(str.charAt(Math.abs(random.nextInt(str.length()))));
        }
        return buffer.toString();
    }

    /**
     * 随机产生大写字母和数字
     * @param len 返回的String的长度
     * @return 长度为len的String，其中的每个字符都是随机产生的大写字母和数字
     */
    public static String randomUpperAlphanumeric(int len) {
        StringBuffer buffer = new StringBuffer();
        // This alphabet has 36 characters, the 26 upper-case letters and 10 digits, and is indexed
        // the same way as in randomAlphanumeric.
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            buffer.append(str.charAt(Math.abs(random.nextInt(str.length()))));
        }
        return buffer.toString();
    }
}
