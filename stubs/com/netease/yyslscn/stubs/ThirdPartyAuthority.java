/*
 * Stand-in for the third-party sign-in services (QQ, WeChat, Weibo, MAuth, ...), which are not
 * rebuilt. What their apps hand back at the step the login code waits for - an access token or a
 * one-time auth code - is computed here from the channel and the signed-in subject, and the
 * login server stand-in checks it the same way; nothing else is valid.
 */
package com.netease.yyslscn.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ThirdPartyAuthority {
    private static final String SECRET = "stand-in-authority";

    private ThirdPartyAuthority() {
    }

    /** The access token the service gives the subject (an open id, a Weibo uid). */
    public static String accessToken(String channel, String subject) {
        return sign(channel + "|" + subject);
    }

    /** A one-time auth code for the subject: the subject and its signature. */
    public static String authCode(String channel, String subject) {
        return subject + "." + sign(channel + "|code|" + subject);
    }

    /** The subject of a valid auth code of the channel, else null. */
    public static String subjectOfCode(String channel, String code) {
        int dot = code == null ? -1 : code.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        String subject = code.substring(0, dot);
        return authCode(channel, subject).equals(code) ? subject : null;
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((SECRET + "|" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
