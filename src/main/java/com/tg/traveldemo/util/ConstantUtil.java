/*
 * Builds request signatures as lowercase hex digests of UTF-8 text: getSignature hashes the plain
 * concatenation of app id, secret and timestamp with SHA-1, and sign hashes the given text with
 * MD5.
 */
package com.tg.traveldemo.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名工具
 */
public class ConstantUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 获取令牌时的签名：appId + secret + timestamp 的 SHA-1（小写十六进制）
     */
    public static String getSignature(String appId, String secret, String timestamp) {
        // The parts are joined with no separator, and a null argument becomes the text "null".
        return digest("SHA-1", appId + secret + timestamp);
    }

    /**
     * 请求签名：text 的 MD5（小写十六进制）
     */
    public static String sign(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(text.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two hex digits, high nibble first; the masks keep sign
                // extension out, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this branch means the runtime
            // itself is broken.
            throw new IllegalStateException(e);
        }
    }
}
