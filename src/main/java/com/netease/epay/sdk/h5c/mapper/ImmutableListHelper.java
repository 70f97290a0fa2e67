/*
 * Copies the array into an unmodifiable list; a null element throws NullPointerException before
 * any list is returned, and later changes to the array do not reach the list.
 */
package com.netease.epay.sdk.h5c.mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 获取类似java9的不可变list
 */
final class ImmutableListHelper {
    static List fromArray(Object[] args) {
        List list = new ArrayList(args.length);
        for (Object arg : args) {
            Objects.requireNonNull(arg);
            list.add(arg);
        }
        return Collections.unmodifiableList(list);
    }
}
