/*
 * Route "rsa", the certificate module: an RSA key pair this device keeps for the account (the
 * private key, PKCS#8 in Base64, in the SDK's preferences). Without businessType it installs:
 * the pair is made once and kept. businessType 1 signs (SHA256withRSA) what it is given, an H5
 * page's pay_rca_sign_data as it is, or a balance pay's fields as sorted key=value pairs joined
 * by '&'; the signature (Base64) comes back under pay_rca_sign_data. businessType 2 tells whether
 * the pair is there (rsa_has_ca). Install and sign name the JCA provider that holds the key in
 * BaseData.certificateProvider, which the callers hand on. Signing without a pair answers
 * FC2701; the work runs off the main thread and answers on it.
 */
package com.netease.epay.sdk.rsa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RsaController extends BaseController {
    private static final String KEY_PREFIX = "epaysdk_rsa_key_";
    private static final String ALGORITHM = "SHA256withRSA";
    private static final String SIGN_DATA = "pay_rca_sign_data";

    public RsaController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        final Context app = context.getApplicationContext();
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final BaseEvent event = work(app);
                UIDispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deal(event);
                    }
                });
            }
        });
    }

    private BaseEvent work(Context context) {
        String storeKey = KEY_PREFIX + (bus == null ? null : bus.accountId);
        String stored = SharedPreferencesUtil.readString(context, storeKey, null);
        int type = params.optInt("businessType");
        try {
            if (type == 2) {
                BaseEvent event = new BaseEvent("000000", null);
                JSONObject result = new JSONObject();
                LogicUtil.jsonPut(result, "rsa_has_ca", stored != null);
                event.obj = result;
                return event;
            }
            if (type == 1) {
                if (stored == null) {
                    return new BaseEvent("FC2701", "未安装证书");
                }
                Signature signature = Signature.getInstance(ALGORITHM);
                signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.decode(stored, Base64.NO_WRAP))));
                signature.update(signData().getBytes(StandardCharsets.UTF_8));
                JSONObject result = new JSONObject();
                LogicUtil.jsonPut(result, SIGN_DATA, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
                BaseData.certificateProvider = signature.getProvider().getName();
                BaseEvent event = new BaseEvent("000000", null);
                event.obj = result;
                return event;
            }
            if (stored == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                SharedPreferencesUtil.writeString(context, storeKey,
                        Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
            }
            BaseData.certificateProvider = Signature.getInstance(ALGORITHM).getProvider().getName();
            return new BaseEvent("000000", null);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP2701");
            return new BaseEvent("FC2702", "证书不可用");
        }
    }

    /**
     * The page's data as it is, else the other fields given (without businessType) as sorted
     * key=value pairs joined by '&'.
     */
    private String signData() {
        if (params.has(SIGN_DATA)) {
            return params.optString(SIGN_DATA);
        }
        List<String> pairs = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"businessType".equals(key)) {
                pairs.add(key + "=" + params.optString(key));
            }
        }
        Collections.sort(pairs);
        return TextUtils.join("&", pairs);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
