/*
 * Holds battery level and status as strings, both empty until set, with toString printing each
 * quoted.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

public class BatteryInfo {
    public String batteryLevel = "";
    public String batteryStatus = "";

    @Override
    public String toString() {
        return "BatteryInfo{" +
                "batteryLevel='" + batteryLevel + '\'' +
                ", batteryStatus='" + batteryStatus + '\'' +
                '}';
    }
}
