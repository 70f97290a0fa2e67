/*
 * Carries a task's outcome to OnProtocolCallback: the situation, an integer code, and protocol
 * info, which is null when no task was submitted.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

public class ProtocolResult {

    /**
     * ProtocolExecutor uses this code when no task is set or when call() throws.
     */
    public static final int RESULT_UNKNOWN = -1;

    // 需要重试
    public static final int RESULT_RETRY = 100;
    // 需要显示给用户
    public static final int RESULT_SHOW = 101;
    // 无需显示
    public static final int RESULT_RESULT_NO_NEED_SHOW = 102;

    public Situation mSituation;
    public ProtocolInfo mProtocolInfo;
    public int result;

    public ProtocolResult(Situation situation, int result, ProtocolInfo mProtocolInfo) {
        this.result = result;
        this.mSituation = situation;
        this.mProtocolInfo = mProtocolInfo;
    }
}
