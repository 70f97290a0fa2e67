package com.netease.epay.sdk.base.nighthawk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One health report of a business: its fields by name.
 */
public class NightHawkParams {
    public final Map<String, String> fields = new LinkedHashMap<>();
}
