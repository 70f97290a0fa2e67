package com.netease.ntunisdk.external.protocol;

/**
 * The moment a protocol check runs for; a task may replace the one given to its executor.
 * Nothing in the app reads more of it than its identity.
 */
public class Situation {
}
