package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay SDK's H5 pay result type (not served by Maven Central). The web view
 * code only names it in a callback signature, so it carries no members.
 */
public class H5PayResultModel {
}
