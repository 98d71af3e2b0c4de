/*
 * Static conversion helpers: a byte array to a Bitmap, an InputStream read fully as UTF-8 text,
 * and a hex string to bytes and back. BaseSealHttpClient uses readStream to turn a response body
 * into its String result.
 */
package cn.talbenia.seal.sdk.e;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 编码工具类
 */
public class CodecUtils {

    /**
     * 将二进制转换为位图
     * 
     * @param srcVal
     * @return android.graphics.Bitmap
     */
    public static Bitmap decodeBitmap(byte[] srcVal) {
        Bitmap result = null;
        // An empty array returns null without calling the decoder; decodeByteArray also returns
        // null when the bytes are not a decodable image.
        if (srcVal.length != 0) {
            result = BitmapFactory.decodeByteArray(srcVal, 0, srcVal.length);
        }
        return result;
    }

    /**
     * 从输入流中获取数据
     * 
     * @param in
     * @return 输入流中的数据
     * @throws IOException
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder str = new StringBuilder();
        // Reads UTF-8 text in chunks of up to 10240 chars until read returns -1. It leaves the
        // stream open, so the caller closes it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                "UTF-8"));
        char[] buffer = new char[10240];
        int offset = 0;
        while ((offset = reader.read(buffer)) != -1) {
            str.append(buffer, 0, offset);
        }
        return str.toString();
    }

    /**
     * 字符转换为字节
     * 
     * @param hexString
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString != null) {
            // Two hex digits make one byte, so "0AFF" gives {10, -1}. An odd length throws
            // StringIndexOutOfBoundsException at the last substring, non-hex digits throw
            // NumberFormatException, and null returns null.
            byte[] bArr = new byte[hexString.length() / 2];
            int n = 0;
            for (int i = 0; i < hexString.length(); i = i + 2) {
                bArr[n] = (byte) Integer.parseInt(
                        hexString.substring(i, i + 2), 16);
                n++;
            }
            return bArr;
        } else
            return null;
    }

    /**
     * 字节转换为字符
     * 
     * @param bytes
     * @return String
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes != null) {
            String result = "";
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a negative byte into 0 to 255, so -1 gives "ff"; a
                // single digit such as "a" is padded to "0a". Thus {10, -1} becomes "0AFF" after
                // upper-casing, and an empty array gives "".
                String hv = Integer.toHexString(bytes[i] & 0xff);
                if (hv.length() == 1) {
                    result += "0" + hv;
                } else {
                    result += hv;
                }
            }
            result = result.toUpperCase();
            return result;
        } else
            return null;
    }

}
