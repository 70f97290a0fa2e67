package com.netease.epay.sdk.base.model;

public class H5cRoute {
}
