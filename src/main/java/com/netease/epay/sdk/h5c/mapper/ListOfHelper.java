/*
 * Builds an unmodifiable list from its varargs and rejects null elements.
 */
package com.netease.epay.sdk.h5c.mapper;

import java.util.List;

/**
 * 用于模拟List.of
 */
final class ListOfHelper {
    public static List listOf(Object... args) {
        return ImmutableListHelper.fromArray(args);
    }

}
