/*
 * Stand-in for the Yidun liveness SDK's action types (the SDK is not served by Maven Central).
 */
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD,
    ACTION_OPEN_MOUTH,
    ACTION_TURN_HEAD_TO_LEFT,
    ACTION_TURN_HEAD_TO_RIGHT,
    ACTION_BLINK_EYES,
    ACTION_PASSED,
    ACTION_ERROR
}
