package com.netease.epay.sdk.base_pay.model;

public class SwitchAccountPermit {
}
