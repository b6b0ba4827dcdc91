/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex; WechatPayTools also uses it
 * for order signatures.
 */
package com.video.zhizuo.ruanjian.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要（MD5，32 位小写十六进制）
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros that BigInteger drops, so a digest starting with 0x0f
            // still yields 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
