package com.netease.ntunisdk.external.protocol.data;

/**
 * The protocol a check produced, handed on unread with the check's result.
 */
public class ProtocolInfo {
}
