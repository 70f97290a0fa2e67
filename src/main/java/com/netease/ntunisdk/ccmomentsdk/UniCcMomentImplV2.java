/*
 * Routes string method ids from the host SDK to a CCRecord game recorder and sends results back as
 * JSON through the SDK's extendFuncCall. ccGameRecordInit must run first: it creates the static
 * recorder that every other call checks, and each other recorder call answers code 3 while it is
 * null. Starting capture picks a video source from jsonParam and may first ask for screen-capture
 * access, finishing asynchronously in doCcGameRecordStartCapture. Frames and game audio are pushed
 * into the recorder and the static CCHBuffer, either through extendFunc or through static methods
 * reached by reflection. UnInit and exit clear the static state.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;

import com.netease.cc.CCRecord;
import com.netease.cc.Constants;
import com.netease.cc.ICCRecord;
import com.netease.cc.RecordConfig;
import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;
import com.netease.cc.mediaprojection.MediaProjectionUtils;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UniCcMomentImplV2 implements ICCRecord.CCGameRecordCallback {
    private static final String TAG = "UniCcMomentImplV2";

    private final SdkBase sdkInst;
    private final Activity activity;

    /**
     * Guards ccVkImage only inside releaseCCVkImage; the capture path replaces the image without
     * taking it.
     */
    private final Object ccVkImageLock = new Object();

    /**
     * Static so the static push methods can reach the buffer and recorder without an instance. Set
     * only by the jsonRGBA capture path and by init; cleared by uninit and exit.
     */
    private static CCHBuffer cchBuffer;
    private static CCRecord ccRecord;
    private CCVkImage ccVkImage;


    public UniCcMomentImplV2(SdkBase sdkInst, Activity activity){
        this.sdkInst = sdkInst;
        this.activity = activity;
    }

    public void extendFuncCall(String jsonOutput){
        sdkInst.extendFuncCall(jsonOutput);
    }

    /**
     * Returns false for an unknown methodId so the caller knows the call was not handled. Each
     * handled case reports through callbackInfo or by writing "result" into jsonInput, and some
     * also reply later through extendFuncCall.
     */
    public boolean extendFunc(JSONObject jsonInput, String methodId, UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        switch (methodId) {
            case "ccGameRecordInit":
                ccGameRecordInit(jsonInput, callbackInfo);
                break;
            case "ccGameRecordStartCapture":
                ccGameRecordStartCapture(jsonInput, callbackInfo, objects);
                break;
            case "pushGameVoiceData":
                pushGameVoiceData(jsonInput, callbackInfo, objects);
                break;
            case "pushGameVoiceDataEfficiently":
                pushGameVoiceDataEfficiently(callbackInfo, objects);
                break;
            case "ccGameRecordStartRecord":
                ccGameRecordStartRecord(jsonInput, callbackInfo);
                break;
            case "ccGameRecordStop":
                ccGameRecordStop(jsonInput, callbackInfo);
                break;
            case "ccPushRGBA":
                ccPushRGBA(jsonInput, callbackInfo, objects);
                break;
            case "ccPushRGBAEfficiently":
                ccPushRGBAEfficiently(callbackInfo, objects);
                break;
            case "ccGameRecordExecuteCommand":
                ccGameRecordExecuteCommand(jsonInput, callbackInfo);
                break;
            case "ccGameRecordUnInit":
                ccGameRecordUnInit(callbackInfo);
                break;
            case "releaseCCVkImage":
                releaseCCVkImage();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Android versions below API 21 are refused with code 998. The game id property is copied into
     * jsonParam as "projectID" before it goes to the recorder. Passing this registers JsonCallback
     * for recorder events. Every call builds a new CCRecord in the static field.
     */
    private void ccGameRecordInit(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        if (Build.VERSION.SDK_INT < 21) {
            callbackInfo.respCode = 998;
            callbackInfo.respMsg = "unsupported android version";
            return;
        }

        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null){
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }
        String projectId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        jsonParam.put("projectID", projectId);
        CmLog.d(TAG, "ccGameRecordInit", "jsonParam: ", jsonParam);

        ccRecord = new CCRecord();
        int result = ccRecord.ccGameRecordInit(jsonParam.toString(), this);
        jsonInput.put("result", result);
    }

    /**
     * Returns true when the recorder is missing, after filling callbackInfo with code 3, so
     * callers can write "if (check) return;".
     */
    private boolean checkCcRecorderVideo(UniCallbackInfo callbackInfo){
        if (ccRecord == null){
            callbackInfo.respCode = 3;
            callbackInfo.respMsg = "初始化异常";
            return true;
        }
        return false;
    }

    /**
     * 录屏事件回调
     * @param msg json格式的回调
     */
    @Override
    public void JsonCallback(String msg) {
        // Recorder events are wrapped under the synthetic methodId "ccJsonCallback". msg must
        // parse as a JSON object; otherwise the exception is logged and the event is dropped.
        try {
            CmLog.d(TAG, "JsonCallback", msg);
            JSONObject jsonOutput = new JSONObject();
            jsonOutput.put("channel", sdkInst.getChannel());
            jsonOutput.put("methodId", "ccJsonCallback");//构造一个新的methodId
            jsonOutput.put("result", new JSONObject(msg));

            UniCallbackUtil.injectRespSuccess(jsonOutput);
            UniCallbackUtil.injectNoError(jsonOutput);
            extendFuncCall(jsonOutput.toString());
        }catch (Exception e) {
            CmLog.e2(TAG, "JsonCallback", e);
        }
    }

    /**
     * Continues the capture start after a permission prompt. It rebuilds the original request from
     * jsonInput and restarts capture only when both the request code check and the grant check
     * pass. Otherwise it replies with code 4 under the original methodId.
     */
    private void checkRequestPermissionResult(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        callbackInfo.callbackNow = false;

        JSONObject jsonOriInput = PermissionUtil.getOriJsonInput(jsonInput);
        boolean allow = PermissionUtil.checkRequestCode(jsonInput) && PermissionUtil.handleRequestResult(jsonInput);
        if (allow) {
            ccGameRecordStartCapture(jsonOriInput, callbackInfo);
            return;
        }

        JSONObject jsonOutput = new JSONObject();
        jsonOutput.put("channel", sdkInst.getChannel());
        jsonOutput.put("methodId", jsonOriInput.getString("methodId"));
        UniCallbackUtil.injectRespInfo(jsonOutput, 4, "没有权限");
        UniCallbackUtil.injectNoError(jsonOutput);
        extendFuncCall(jsonOutput.toString());
    }

    /**
     * Parses captureType, then either asks for screen-capture access or starts capture at once.
     * The reply always comes later through extendFuncCall rather than on return.
     */
    private void ccGameRecordStartCapture(JSONObject jsonInput, UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null){
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }

        final MediaSourceUtil.VideoSource captureType;
        {
            Integer integer_captureType = ClassChecker.checkIntegerType(jsonParam, "captureType");
            captureType = MediaSourceUtil.parseVideoSource(integer_captureType);
            if (captureType==null){
                UniCallbackUtil.injectParamError(callbackInfo, "captureType");
                return;
            }

        }

        // The audio source is fixed to GAME_VOICE here, so the branch taken below depends only on
        // captureType.
        MediaSourceUtil.AudioSource audioSource = MediaSourceUtil.AudioSource.GAME_VOICE;
        // Cleared before branching because every path below sends its own reply through
        // extendFuncCall.
        callbackInfo.callbackNow = false;


        if (audioSource == MediaSourceUtil.AudioSource.MIC && !PermissionUtil.checkPermission(activity, "android.permission.RECORD_AUDIO")){
            PermissionUtil.requestPermission(sdkInst.getChannel(), activity, jsonInput, "android.permission.RECORD_AUDIO");

        }else if (captureType == MediaSourceUtil.VideoSource.SCREEN||audioSource==MediaSourceUtil.AudioSource.PROCESS){
            // Asynchronous: the capture starts only in onSuccess, with the granted projection. A
            // failure replies with error code 1 and the text "errorCode: errorMessage".
            MediaProjectionUtils.RequestMediaProjection(activity, new MediaProjectionUtils.ReqMediaProjectionCallback() {
                @Override
                public void onSuccess(int requestCode, int resultCode, MediaProjection mediaProjection) {
                    doCcGameRecordStartCapture(jsonInput, jsonParam, captureType, audioSource, mediaProjection, objects);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    try {
                        JSONObject jsonOutput = new JSONObject();
                        jsonOutput.put("channel", sdkInst.getChannel());
                        jsonOutput.put("methodId", "ccGameRecordStartCapture");

                        UniCallbackUtil.injectRespSuccess(jsonOutput);
                        UniCallbackUtil.injectErrorInfo(jsonOutput, 1, errorCode+": " + errorMessage);
                        extendFuncCall(jsonOutput.toString());
                    }catch (Exception ignored){}
                }
            });

        }else {
            doCcGameRecordStartCapture(jsonInput, jsonParam, captureType, audioSource, null, objects);
        }
    }

    /**
     * Builds a RecordConfig for one of three video sources and starts capture. The outcome is
     * written into jsonInput, which is sent back whole as the reply. For SCREEN, mediaProjection
     * must be the granted projection. Other sources get null here.
     */
    private void doCcGameRecordStartCapture(JSONObject jsonInput,
                                                   JSONObject jsonParam,
                                                   MediaSourceUtil.VideoSource videoSource,
                                                   MediaSourceUtil.AudioSource audioSource,
                                                   MediaProjection mediaProjection,
                                                   Object ... objects){
        try{
            CCVkImage previousVkImage = null;
            /// 根据设置进行录屏流程
            RecordConfig.Builder builder = new RecordConfig.Builder();

            if (videoSource == MediaSourceUtil.VideoSource.SCREEN){
                builder.withScreenCapture(mediaProjection);
            }else if (videoSource==MediaSourceUtil.VideoSource.GAME_TEXTURE){
                // GAME_TEXTURE expects objects in a fixed order: [0] the texture id as Integer,
                // [1] the EGLContext, [2] an Object[] for RGBA output. A missing or wrongly typed
                // entry throws and lands in the catch reply.
                int OESTexture = (Integer)objects[0];
                EGLContext context = (EGLContext)objects[1];
                Object[] outRgba = (Object[])objects[2];
                builder.withGameTexture(OESTexture, context, outRgba);
            }else {
                // With no objects, the Vulkan source is described in JSON. jsonRGBA wins when both
                // jsonRGBA and jsonVkImage are present.
                if (objects.length == 0){
                    JSONObject jsonRGBA = ClassChecker.checkJSONObjectType(jsonInput, "jsonRGBA");
                    JSONObject jsonVkImage = ClassChecker.checkJSONObjectType(jsonInput, "jsonVkImage");
                    // Replies immediately with code 2 and skips starting capture.
                    if (jsonRGBA == null && jsonVkImage == null){
                        UniCallbackUtil.injectRespInfo(jsonInput, 2, "参数错误，请检查：jsonRGBA or jsonVkImage");
                        UniCallbackUtil.injectNoError(jsonInput);
                        extendFuncCall(jsonInput.toString());
                        return;
                    }

                    if (jsonRGBA != null){
                        int width = jsonRGBA.optInt("width");
                        int height = jsonRGBA.optInt("height");
                        // For example, width 1280 and height 720 give a 1280x720 buffer, which
                        // ccPushRGBA and pushGameRGBAData then fill. Missing keys make optInt
                        // return 0.
                        cchBuffer = new CCHBuffer(width, height);
                        builder.withVulkanCapture(cchBuffer);

                    }else if (jsonVkImage != null){
                        long vkDevice = jsonVkImage.optLong("vkDevice");
                        int width = jsonVkImage.optInt("width");
                        int height = jsonVkImage.optInt("height");
                        // The old image is kept so it can be released after the recorder has been
                        // given the new one.
                        previousVkImage = ccVkImage;
                        ccVkImage = new CCVkImage(vkDevice, width, height);
                        long vkImage = ccVkImage.GetVkImage();
                        CmLog.d(TAG, "doCcGameRecordStartCapture", "vkImage: ", vkImage);
                        // The new image handle is returned to the caller in the reply so it can
                        // render into it.
                        jsonInput.put("vkImage", vkImage);
                        builder.withVulkanCapture(ccVkImage);
                    }
                }else {
                    Object obj = objects[0];
                    // HardwareBuffer needs API 26. On older devices, or for any other object type,
                    // no video source is added to the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (obj instanceof HardwareBuffer) {
                            HardwareBuffer hardwareBuffer = (HardwareBuffer) obj;
                            builder.withVulkanCapture(hardwareBuffer);
                        }
                    }
                }
            }

            int result = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), builder.build());
            // The replaced image is released only now, after the capture that read it was stopped.
            if (previousVkImage != null) {
                previousVkImage.Release();
            }
            jsonInput.put("result", result);
            UniCallbackUtil.injectRespSuccess(jsonInput);
            UniCallbackUtil.injectNoError(jsonInput);
            extendFuncCall(jsonInput.toString());

        }catch (Exception e){
            CmLog.e2(TAG, "doCcGameRecordStartCapture", e);
            try{
                UniCallbackUtil.injectRespSuccess(jsonInput);
                UniCallbackUtil.injectExceptionInfo(jsonInput, e);
                extendFuncCall(jsonInput.toString());
            }catch (Exception ignored){}
        }
    }

    /**
     * doNotCallback defaults to true, so with no flag no immediate reply is sent. objects[0] must
     * be the PCM byte array.
     */
    private void pushGameVoiceData(JSONObject jsonInput, UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        boolean doNotCallback = jsonInput.optBoolean("doNotCallback", true);

        byte[] gameVoiceData = (byte[]) objects[0];
        int size = jsonInput.optInt("size");
        // A size of 0 or below means the whole array; for example, size 0 with a 4096-byte array
        // pushes 4096 bytes.
        if (size <= 0){
            size = gameVoiceData.length;
        }
        ccRecord.ccGameRecordPushGameVoice(gameVoiceData, size);

        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Static entry for callers that skip JSON dispatch. The static field is read once into a local
     * so the null check and the push use the same recorder even if uninit runs in between. It does
     * nothing when data or the recorder is null.
     */
    public static void pushGameVoiceData(byte[] gameVoiceData, int size){
        try {
            CCRecord record = ccRecord;
            if (gameVoiceData!=null && record != null ){
                if (size <= 0) size = gameVoiceData.length;
                record.ccGameRecordPushGameVoice(gameVoiceData, size);
            }
        }catch (Exception e){
            CmLog.e2(TAG, "pushGameVoiceData", e);
        }
    }

    /**
     * The caller passes a one-element Method[] as objects[0], and its slot is filled with
     * PushGameVoiceDataEfficiently's pushGameVoiceData(byte[], int). Any other shape is a
     * parameter error.
     */
    private void pushGameVoiceDataEfficiently(UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (objects.length==0 || !(objects[0] instanceof Method[])){
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methods = (Method[])objects[0];
        if (methods.length!=1){
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Class<PushGameVoiceDataEfficiently> clazz = PushGameVoiceDataEfficiently.class;
        Method method = clazz.getDeclaredMethod("pushGameVoiceData", byte[].class, int.class);
        // Lets the caller invoke the method even if it is not public.
        method.setAccessible(true);
        methods[0] = method;
    }

    /**
     * Forwards jsonParam unchanged; the recorder's int status is returned in jsonInput "result".
     */
    private void ccGameRecordStartRecord(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null){
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }
        CmLog.d(TAG, "ccGameRecordStartRecord", "jsonParam: ", jsonParam);

        int result = ccRecord.ccGameRecordStartRecord(jsonParam.toString());
        jsonInput.put("result", result);
    }

    private void ccGameRecordStop(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        Integer recordType = ClassChecker.checkIntegerType(jsonInput, "recordType");
        if (recordType == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "recordType");
            return;
        }

        // The integer recordType is mapped by GameRecordType.fromValue before the stop call.
        Constants.GameRecordType gameRecordType = Constants.GameRecordType.fromValue(recordType);
        ccRecord.ccGameRecordStop(gameRecordType);
    }

    private void ccPushRGBA(JSONObject jsonInput, UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        // RGBA pushes need the buffer made by the jsonRGBA capture path, so without it the call
        // fails with the same code 3 as a missing recorder.
        if (cchBuffer == null) {
            callbackInfo.respCode = 3;
            callbackInfo.respMsg = "初始化异常";
            return;
        }

        boolean doNotCallback = jsonInput.optBoolean("doNotCallback", true);

        byte[] data = (byte[]) objects[0];
        int size = jsonInput.optInt("size");
        if (size <= 0) {
            size = data.length;
        }
        int result = cchBuffer.PushRGBA(data, size);

        jsonInput.put("result", result);
        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Returns PushRGBA's status, or GAME_RECORD_CODE_UNKNOWN_ERROR when data or the buffer is null
     * or the push throws. The buffer is read once into a local for the same reason as in
     * pushGameVoiceData.
     */
    public static int pushGameRGBAData(byte[] data, int size) {
        try {
            CCHBuffer buffer = cchBuffer;
            if (data!=null && buffer != null) {
                if (size <= 0) {
                    size = data.length;
                }
                return buffer.PushRGBA(data, size);
            }
            CmLog.e(TAG, "pushGameRGBAData", "data is null or cchBuffer is null");
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_UNKNOWN_ERROR;
        }catch (Exception e) {
            CmLog.e2(TAG, "pushGameRGBAData", e);
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_UNKNOWN_ERROR;
        }
    }


    /**
     * Same one-slot Method[] handshake as pushGameVoiceDataEfficiently, but the slot gets
     * PushGameRGBADataEfficiently's ccGamePushRGBAData(byte[], int).
     */
    private void ccPushRGBAEfficiently(UniCallbackInfo callbackInfo, Object ... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (objects.length==0 || !(objects[0] instanceof Method[])){
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methods = (Method[])objects[0];
        if (methods.length!=1){
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Class<PushGameRGBADataEfficiently> clazz = PushGameRGBADataEfficiently.class;
        Method method = clazz.getDeclaredMethod("ccGamePushRGBAData", byte[].class, int.class);
        method.setAccessible(true);
        methods[0] = method;
    }

    private void ccGameRecordExecuteCommand(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception{
        if (checkCcRecorderVideo(callbackInfo)) return;
        JSONObject jsonCommand = ClassChecker.checkJSONObjectType(jsonInput, "jsonCommand");
        if (jsonCommand == null){
            UniCallbackUtil.injectParamError(callbackInfo, "jsonCommand");
            return;
        }

        // jsonCommand is passed to the recorder as text; its int status goes back in "result".
        int result = ccRecord.ccGameRecordExecuteCommand(jsonCommand.toString());
        jsonInput.put("result", result);
    }

    private void ccGameRecordUnInit(UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        // After uninit both static references are cleared. The static push methods then do nothing
        // or return the unknown-error code, and further calls through extendFunc answer code 3.
        // ccVkImage is left to releaseCCVkImage or exit.
        ccRecord.ccGameRecordUnInit();

        ccRecord = null;
        cchBuffer = null;
    }

    /**
     * Passes the host activity's results, together with the activity, to MediaProjectionUtils.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        MediaProjectionUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Safe to call repeatedly: a null image is skipped and the field ends null either way.
     */
    private void releaseCCVkImage() {
        synchronized (ccVkImageLock) {
            if (ccVkImage != null) {
                ccVkImage.Release();
            }
            ccVkImage = null;
        }
    }


    /**
     * Unlike ccGameRecordUnInit, this tolerates a recorder that was never created and also
     * releases the Vulkan image. Any exception is logged rather than thrown.
     */
    public void exit() {
        try {
            CCRecord record = ccRecord;
            if (record != null) {
                record.ccGameRecordUnInit();
            }

            ccRecord = null;
            cchBuffer = null;
            releaseCCVkImage();
        } catch (Exception e) {
            CmLog.e2(TAG, "exit", e);
        }
    }
}
