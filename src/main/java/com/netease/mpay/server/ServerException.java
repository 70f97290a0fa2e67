package com.netease.mpay.server;

import org.json.JSONObject;

/**
 * A server call that did not give an answer: the server's error code (or a network failure) and
 * its message.
 */
public class ServerException extends Exception {
    public static final int CODE_NETWORK = -1;
    public static final int CODE_LOGIN = -2;

    public final int code;
    /** The error's data, when the server sent any (such as an SMS send result). */
    public final Object data;

    public ServerException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public ServerException(int code, String message) {
        this(code, message, null);
    }

    /**
     * A login that can not go on, found before or after the call.
     */
    public static class LoginException extends ServerException {
        public LoginException(String message) {
            super(CODE_LOGIN, message);
        }
    }

    /**
     * A failure found on the client's side, reported as the server's.
     */
    public static class ServerError extends ServerException {
        public ServerError(String message) {
            super(-3, message);
        }
    }

    /**
     * The server did not send the SMS itself: the user sends it (text `content` to `number`),
     * then logs in with `token`.
     */
    public static class SmsSendResult {
        public final String token;
        public final String number;
        public final String content;

        public SmsSendResult(String token, String number, String content) {
            this.token = token;
            this.number = number;
            this.content = content;
        }

        public static SmsSendResult parse(JSONObject json) {
            if (json == null || !json.has("token")) {
                return null;
            }
            return new SmsSendResult(json.optString("token"), json.optString("number"), json.optString("content"));
        }
    }
}
