/*
 * Collects a product line's settings through the Builder, then pushes them into static SDK-wide
 * state when trigger is called. trigger runs in a fixed order: it picks a device id for
 * PacManHelper, resets caches, publishes biz to CoreData, registers exit callbacks, loads the
 * controller manifest, optionally installs a response parser, registers the SDK table schema and
 * adds a hybrid handler. Everything it sets is static and shared, so a second trigger overwrites
 * the first.
 */
package com.netease.epay.sdk;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import epay.internal.SdkDatabase;
import epay.internal.VerifyIdentityHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class SdkInit {

    private EpayBiz biz;// 封装产品线基本要素
    private EpayCallBack callBack;// 支付成功，失败回调
    private Map<String, String> ctrlManifest;// 产品自身维护的controller清单
    private IParseCallback responseParser;// 在解析response之前的特殊处理回调

    /**
     * Takes the id from BaseData if already set, else from preferences. Only if neither gives a
     * value does it create a random UUID, so the same id survives restarts until preferences are
     * cleared.
     */
    private void initHABOUUid(Context context) {
        if (BaseData.uuid_HABO == null)
            BaseData.uuid_HABO = SharedPreferencesUtil.readString(context, "epaysdk_habo_dev_uuid_val", "");

        // 若当前为空,则新生成一个
        if (BaseData.uuid_HABO == null || "".equals(BaseData.uuid_HABO)) {
            // Both null and empty strings lead here, and the new id is written back so the next
            // launch reads it instead of generating again.
            BaseData.uuid_HABO = UUID.randomUUID().toString();
            SharedPreferencesUtil.writeString(context, "epaysdk_habo_dev_uuid_val", BaseData.uuid_HABO);
        }
    }

    /**
     * 手动梳理添加hybird协议.
     */
    private void initHybird() {
        Hybrid.addHandlerType("verifyIdentity", VerifyIdentityHandler.class);
    }

    /**
     * 触发sdk初始化逻辑
     */
    public void trigger(Context context) {
        LogUtil.i("SdkInit trigger");
        // pacMan init
        // 生命周期内以uuid进行设备标识
        initHABOUUid(context);
        // initHABOUUid always runs first, so uuid_HABO is filled even when isEpayAppSetTrace makes
        // traceId the id passed to PacManHelper.
        String deviceId = BaseData.isEpayAppSetTrace ? BaseData.traceId : BaseData.uuid_HABO;
        PacManHelper.init(context, deviceId, false);

        // 重置缓存相关
        LogicUtil.resetCacheData();

        // biz初始化
        CoreData.biz = biz;

        // exit相关处理
        SdkExitKeeper.setExitCallback(Constants.SDK_EXIT);
        // Passes the builder's biz and callBack as they are; setters that were never called leave
        // these null.
        ExitUtil.registerCallBack(biz, callBack);

        // 初始化Controller映射
        ControllerRouter.initCtrlManifest(ctrlManifest);

        // 设置特殊response回调
        if (responseParser != null)
            HttpClient.setParseCallback(responseParser);

        // 引入sdk内定义的表结构
        ArrayList<Database> databaseList = new ArrayList<>();
        // The list holds only SdkDatabase, so these are the only tables DbHelper.init is given
        // here.
        databaseList.add(new SdkDatabase());
        DbHelper.init(context, databaseList);

        initHybird();
    }

    /**
     * Copies the four references once, so setter calls made on the Builder afterwards do not
     * change this instance.
     */
    private SdkInit(Builder builder) {
        this.biz = builder.biz;
        this.callBack = builder.callBack;
        this.ctrlManifest = builder.ctrlManifest;
        this.responseParser = builder.responseParser;
    }

    public static class Builder {

        private EpayBiz biz;// 封装产品线基本要素
        private EpayCallBack callBack;// 支付成功，失败回调
        private Map<String, String> ctrlManifest;// 产品自身维护的controller清单
        private IParseCallback responseParser;// 在解析response之前的特殊处理回调

        /**
         * Each call returns a new SdkInit holding the builder's current values.
         */
        public SdkInit build() {
            return new SdkInit(this);
        }

        /**
         * [必需]
         */
        public Builder setBiz(EpayBiz biz) {
            this.biz = biz;
            // Returns the same builder so setters can be chained.
            return Builder.this;
        }

        /**
         * [必需]
         */
        public Builder setCallBack(EpayCallBack callBack) {
            this.callBack = callBack;
            return Builder.this;
        }

        /**
         * [按需,若Controller发生变化需要]
         */
        public Builder setCtrlManifest(Map<String, String> ctrlManifest) {
            this.ctrlManifest = ctrlManifest;
            return Builder.this;
        }

        /**
         * [按需,若后端接口返回被加密过,需要先进行解密]
         * ▶ 若目标接口[已加密]，需要parseCallback对返回的response进行[解密]，[解密后需要回写]进行二次解析
         * ▶ 若目标接口[未加密]，在parseCallback中返回null
         */
        public Builder setResponseParser(IParseCallback responseParser) {
            // If this is left null, trigger skips setParseCallback and HttpClient keeps whatever
            // parser it already had.
            this.responseParser = responseParser;
            return Builder.this;
        }
    }

}
