package com.netease.mpay.task.core;

/**
 * How a task's request ended: its data, or the server's code and message.
 */
public class TaskResult {
    public final boolean success;
    public final int code;
    public final String message;
    public final Object data;

    public TaskResult(boolean success, int code, String message, Object data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
