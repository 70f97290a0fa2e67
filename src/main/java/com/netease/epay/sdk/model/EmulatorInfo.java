/*
 * Declares an empty model class with no fields or methods.
 */
package com.netease.epay.sdk.model;

public class EmulatorInfo {
}
