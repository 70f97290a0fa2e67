package com.netease.epay.sdk.base.model;

public class QueryIdentityInfo {
}
