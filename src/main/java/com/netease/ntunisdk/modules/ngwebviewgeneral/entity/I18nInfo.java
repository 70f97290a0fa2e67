/*
 * Carries twenty-two display strings for the webview module's dialogs, pickers, permission prompts
 * and result tips, and converts them to and from two formats: an Android Parcel and a JSON string.
 * CREATOR and the protected Parcel constructor rebuild an instance from writeToParcel's output.
 * toJsonStr and JsonStrToBean do the same through JSON text, keyed by field names. Each pair only
 * works if both sides agree: the Parcel pair on the order of fields, the JSON pair on the key
 * strings.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Parcelable value object whose fields are public and mutable, so callers fill or change them
 * directly. No validation is done anywhere.
 */
public class I18nInfo implements Parcelable {

    public String mASButtonTitleCamera;//相机
    public String mASButtonTitleLibrary;//图库
    /**
     * The "Tittle" spelling also appears in the JSON key literals below. Renaming the field alone
     * does not change its key, but changing a key breaks JSON written by earlier code.
     */
    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mFloatAlertCancel;//取消
    public String mFloatAlertOk;//确定
    public String mFloatClose;//关闭

    public String mSaveImageTittle;//保存图片
    public String mSaveImageCancel;//取消
    public String mSaveImageOk;//保存

    public String mSetCameraPermissionInAppTip;
    public String mCameraPermissionInAppTip;
    public String mRecordPermissionInAppTip;
    public String mStoragePermissionInAppTip;
    public String mNeedCameraPermission;
    public String mNeedStoragePermission;
    public String mNeedRecordPermission;

    public String mSetRecordPermissionInAppTip;
    public String mSetStoragePermissionInAppTip;

    public String mSaveImageSuccessTip;
    public String mSaveImageFailTip;
    public String mOpenCameraFailTip;


    /**
     * Leaves every field null. JsonStrToBean starts from this and then fills all twenty-two
     * fields.
     */
    public I18nInfo() {
    }

    /**
     * Parcel strings carry no names, so each readString takes the next value in sequence. This
     * order must match writeToParcel line for line, and it is not the declaration order. Swapping
     * two reads makes each field get the other's value, with no error.
     */
    protected I18nInfo(Parcel in) {
        mASButtonTitleCamera = in.readString();
        mASButtonTitleLibrary = in.readString();
        mFloatAlertTittle1 = in.readString();
        mFloatAlertTittle2 = in.readString();
        // Read fifth, between the two floating-alert titles and the cancel label, because
        // writeToParcel writes it fifth.
        mSaveImageTittle = in.readString();
        mFloatAlertCancel = in.readString();
        mFloatAlertOk = in.readString();
        mSaveImageCancel = in.readString();
        mSaveImageOk = in.readString();
        mFloatClose = in.readString();
        mSetCameraPermissionInAppTip = in.readString();
        mCameraPermissionInAppTip = in.readString();
        mNeedCameraPermission = in.readString();
        mNeedStoragePermission = in.readString();
        mSetRecordPermissionInAppTip = in.readString();
        mSetStoragePermissionInAppTip = in.readString();
        mRecordPermissionInAppTip = in.readString();
        mStoragePermissionInAppTip = in.readString();
        mNeedRecordPermission = in.readString();
        mSaveImageSuccessTip = in.readString();
        mSaveImageFailTip = in.readString();
        mOpenCameraFailTip = in.readString();
    }

    /**
     * Lists fields in declaration order, not in Parcel order. Null fields print as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mSaveImageTittle='" + mSaveImageTittle + '\'' +
                ", mSaveImageCancel='" + mSaveImageCancel + '\'' +
                ", mSaveImageOk='" + mSaveImageOk + '\'' +
                ", mSetCameraPermissionInAppTip='" + mSetCameraPermissionInAppTip + '\'' +
                ", mCameraPermissionInAppTip='" + mCameraPermissionInAppTip + '\'' +
                ", mRecordPermissionInAppTip='" + mRecordPermissionInAppTip + '\'' +
                ", mStoragePermissionInAppTip='" + mStoragePermissionInAppTip + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                ", mNeedStoragePermission='" + mNeedStoragePermission + '\'' +
                ", mNeedRecordPermission='" + mNeedRecordPermission + '\'' +
                ", mSetRecordPermissionInAppTip='" + mSetRecordPermissionInAppTip + '\'' +
                ", mSetStoragePermissionInAppTip='" + mSetStoragePermissionInAppTip + '\'' +
                ", mSaveImageSuccessTip='" + mSaveImageSuccessTip + '\'' +
                ", mSaveImageFailTip='" + mSaveImageFailTip + '\'' +
                ", mOpenCameraFailTip='" + mOpenCameraFailTip + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. Null fields are written as null strings, and the constructor
     * reads them back as null, so nulls survive a Parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must follow the read order of I18nInfo(Parcel)
        dest.writeString(mASButtonTitleCamera);
        dest.writeString(mASButtonTitleLibrary);
        dest.writeString(mFloatAlertTittle1);
        dest.writeString(mFloatAlertTittle2);
        dest.writeString(mSaveImageTittle);
        dest.writeString(mFloatAlertCancel);
        dest.writeString(mFloatAlertOk);
        dest.writeString(mSaveImageCancel);
        dest.writeString(mSaveImageOk);
        dest.writeString(mFloatClose);
        dest.writeString(mSetCameraPermissionInAppTip);
        dest.writeString(mCameraPermissionInAppTip);
        dest.writeString(mNeedCameraPermission);
        dest.writeString(mNeedStoragePermission);
        dest.writeString(mSetRecordPermissionInAppTip);
        dest.writeString(mSetStoragePermissionInAppTip);
        dest.writeString(mRecordPermissionInAppTip);
        dest.writeString(mStoragePermissionInAppTip);
        dest.writeString(mNeedRecordPermission);
        dest.writeString(mSaveImageSuccessTip);
        dest.writeString(mSaveImageFailTip);
        dest.writeString(mOpenCameraFailTip);
    }


    /**
     * Any field left null is omitted from the output, because JSONObject.put with a null value
     * drops that key. For example, if mFloatClose is null, the text has no "mFloatClose" key, and
     * JsonStrToBean then sets that field to "" rather than null.
     */
    public String toJsonStr() {
        JSONObject item = new JSONObject();
        try {
            item.put("mASButtonTitleCamera", mASButtonTitleCamera);
            item.put("mASButtonTitleLibrary", mASButtonTitleLibrary);
            item.put("mFloatAlertTittle1", mFloatAlertTittle1);
            item.put("mFloatAlertTittle2", mFloatAlertTittle2);
            item.put("mFloatAlertCancel", mFloatAlertCancel);
            item.put("mFloatAlertOk", mFloatAlertOk);
            item.put("mFloatClose", mFloatClose);

            item.put("mSaveImageTittle", mSaveImageTittle);
            item.put("mSaveImageCancel", mSaveImageCancel);
            item.put("mSaveImageOk", mSaveImageOk);

            item.put("mSetCameraPermissionInAppTip", mSetCameraPermissionInAppTip);
            item.put("mCameraPermissionInAppTip", mCameraPermissionInAppTip);

            item.put("mRecordPermissionInAppTip", mRecordPermissionInAppTip);
            item.put("mStoragePermissionInAppTip", mStoragePermissionInAppTip);
            item.put("mNeedCameraPermission", mNeedCameraPermission);
            item.put("mNeedStoragePermission", mNeedStoragePermission);

            item.put("mNeedRecordPermission", mNeedRecordPermission);
            item.put("mSetRecordPermissionInAppTip", mSetRecordPermissionInAppTip);
            item.put("mSetStoragePermissionInAppTip", mSetStoragePermissionInAppTip);
            item.put("mSaveImageSuccessTip", mSaveImageSuccessTip);
            item.put("mSaveImageFailTip", mSaveImageFailTip);
            item.put("mOpenCameraFailTip", mOpenCameraFailTip);
        } catch (JSONException e) {
            // Rethrown unchecked, so callers get no checked exception from this method.
            throw new RuntimeException(e);
        }
        return item.toString();
    }

    /**
     * Builds a new instance from JSON text using the same literal keys that toJsonStr writes.
     * optString returns "" for an absent key, so a missing key never produces a null field. Extra
     * keys are ignored.
     */
    public static I18nInfo JsonStrToBean(String jsonStr) {
        I18nInfo i18nInfo = new I18nInfo();
        try {
            // Text that does not parse as a JSON object throws here. It leaves the method as a
            // RuntimeException, so no partially filled object is returned.
            JSONObject item = new JSONObject(jsonStr);
            i18nInfo.mASButtonTitleCamera = item.optString("mASButtonTitleCamera");
            i18nInfo.mASButtonTitleLibrary = item.optString("mASButtonTitleLibrary");
            i18nInfo.mFloatAlertTittle1 = item.optString("mFloatAlertTittle1");
            i18nInfo.mFloatAlertTittle2 = item.optString("mFloatAlertTittle2");
            i18nInfo.mFloatAlertCancel = item.optString("mFloatAlertCancel");
            i18nInfo.mFloatAlertOk = item.optString("mFloatAlertOk");
            i18nInfo.mFloatClose = item.optString("mFloatClose");

            i18nInfo.mSaveImageTittle = item.optString("mSaveImageTittle");
            i18nInfo.mSaveImageCancel = item.optString("mSaveImageCancel");
            i18nInfo.mSaveImageOk = item.optString("mSaveImageOk");

            i18nInfo.mSetCameraPermissionInAppTip = item.optString("mSetCameraPermissionInAppTip");
            i18nInfo.mCameraPermissionInAppTip = item.optString("mCameraPermissionInAppTip");

            i18nInfo.mRecordPermissionInAppTip = item.optString("mRecordPermissionInAppTip");
            i18nInfo.mStoragePermissionInAppTip = item.optString("mStoragePermissionInAppTip");
            i18nInfo.mNeedCameraPermission = item.optString("mNeedCameraPermission");
            i18nInfo.mNeedStoragePermission = item.optString("mNeedStoragePermission");


            // The three record/storage prompt keys are read in a different order from toJsonStr,
            // which is harmless because JSON lookups go by key, not position.
            i18nInfo.mNeedRecordPermission = item.optString("mNeedRecordPermission");
            i18nInfo.mSetRecordPermissionInAppTip = item.optString("mSetRecordPermissionInAppTip");
            i18nInfo.mSetStoragePermissionInAppTip = item.optString("mSetStoragePermissionInAppTip");


            i18nInfo.mSaveImageSuccessTip = item.optString("mSaveImageSuccessTip");
            i18nInfo.mSaveImageFailTip = item.optString("mSaveImageFailTip");
            i18nInfo.mOpenCameraFailTip = item.optString("mOpenCameraFailTip");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return i18nInfo;
    }


    /**
     * Android uses this to unmarshal instances. createFromParcel must consume exactly what
     * writeToParcel produced, and newArray returns an array of nulls.
     */
    public static final Creator<I18nInfo> CREATOR = new Creator<I18nInfo>() {
        @Override
        public I18nInfo createFromParcel(Parcel in) {
            return new I18nInfo(in);
        }

        @Override
        public I18nInfo[] newArray(int size) {
            return new I18nInfo[size];
        }
    };
}
