/*
 * Stand-in for the device-id module (brick dfs) the epay SDK starts at registration: it keeps the
 * configuration it is given. Only the members the SDK calls.
 */
package com.netease.epay.brick.dfs;

public class DFSRom {
    private static Config config;

    public static void init(Config c) {
        config = c;
    }

    public static class Config {
        String sdkVersion;
        boolean debug;
        boolean lite;

        public Config setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config useLite(boolean lite) {
            this.lite = lite;
            return this;
        }
    }
}
