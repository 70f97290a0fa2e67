/*
 * Stand-in for the Tencent cloud face SDK's verify modes (the SDK is not served).
 */
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION, ACT, GRADE, NUM
    }
}
