/*
 * Stand-in for the aggregate pay SDK's result (the maker's SDK, not rebuilt): a pay code.
 */
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS("0000", "paid"),
        FAIL("0001", "pay info can't be paid"),
        CANCEL("0002", "left without paying");

        private final String payCode;
        private final String payDesc;

        PayCode(String payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }

    public final PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}
