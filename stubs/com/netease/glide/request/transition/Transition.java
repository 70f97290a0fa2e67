package com.netease.glide.request.transition;

/**
 * Thin stand-in for the shaded Glide copy the SDK names (com.netease.glide): it hands on to the
 * real Glide 4 from Maven Central. Only the members the callers use.
 */
public interface Transition<R> {
}
