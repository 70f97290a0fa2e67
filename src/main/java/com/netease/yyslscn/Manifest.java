/*
 * Defines the app's custom permission names as string constants in a nested permission class; each
 * value is the full permission string.
 */
package com.netease.yyslscn;

public final class Manifest {
  /**
   * Constants are read as Manifest.permission.NAME.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.netease.yyslscn.permission.C2D_MESSAGE";
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.netease.yyslscn.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    public static final String MESSAGE="com.netease.yyslscn.push.permission.MESSAGE";
    public static final String PROCESS_PUSH_MSG="com.netease.yyslscn.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.netease.yyslscn.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.netease.yyslscn.permission.PUSH_WRITE_PROVIDER";
    public static final String ngpush="com.netease.yyslscn.permission.ngpush";
  }
}
