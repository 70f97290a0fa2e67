/*
 * Stand-in for the MAuth open SDK's request and response beans (not served by Maven Central).
 */
package com.mostone.open.sdk.model;

public class BeanMAuth {
    public static class Req {
    }

    public static class Resp {
        /** 0 authorized, -2 cancelled by the user, else failed. */
        public int resCode;
        public String authCode;

        public Resp(int resCode, String authCode) {
            this.resCode = resCode;
            this.authCode = authCode;
        }

        @Override
        public String toString() {
            return "Resp{resCode=" + resCode + "}";
        }
    }
}
