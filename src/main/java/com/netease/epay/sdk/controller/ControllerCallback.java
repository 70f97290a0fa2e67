/*
 * Receives a routed controller's result after the router has dropped that controller.
 */
package com.netease.epay.sdk.controller;

public interface ControllerCallback {
    void dealResult(ControllerResult result);
}
