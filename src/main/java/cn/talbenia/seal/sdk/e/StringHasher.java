package cn.talbenia.seal.sdk.e;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class StringHasher {

    /**
     * @return the MD5 digest of the UTF-8 bytes of str, as upper-case hex
     */
    public static String hash(String str) {
        try {
            return CodecUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
