/*
 * Wraps request and response bodies in a signed Base64 envelope. On the way out, convertRequest
 * Base64-encodes the request JSON and signs it with an MD5-based digest. The key comes from the
 * session id, or BaseConstants.SECRET_CODE when there is none. The result is posted as a form
 * "sign=...&msg=...". On the way back, convert reads a JSON with msg and sign fields, decodes msg
 * to the real JSON and checks the signature on successful responses. Decoding problems become JSON
 * error strings, while a missing msg raises IOException. getParameter parses a query-style string
 * into a map.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import com.netease.epay.okhttp3.MediaType;
import com.netease.epay.okhttp3.RequestBody;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkBase64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * network postForm 与 Base64converter
 */
public class Base64DataConverter {

    /**
     * Shared by every request body built by convertRequest.
     */
    private final static MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Produces "sign=<sign>&msg=<url-encoded msg>"; only msg is URL-encoded. If UTF-8 were
     * unavailable, a literal placeholder text replaces the message.
     */
    private static String buildSignedForm(String url, String msg, String sign) {
        StringBuffer temp = new StringBuffer();
        temp.append("sign=");
        temp.append(sign);
        temp.append("&msg=");
        try {
            temp.append(URLEncoder.encode(msg, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            ExceptionUtil.handleException(e, "EP0144_P");
            temp.append("UnsupportedEncodingException");
        }
        return temp.toString();
    }

    public static String convert(String url, Response response) throws IOException {
        // Reads the whole body as UTF-8, consuming it, so the body cannot be read again by a
        // caller.
        String rawResult = new String(response.body().bytes(), "utf-8");
        String msg = null;
        String sign = "";
        try {
            // If the body is not JSON, msg stays null and sign stays empty, which leads to the
            // IOException below.
            JSONObject rawJson = new JSONObject(rawResult);
            msg = rawJson.optString("msg");
            sign = rawJson.optString("sign");
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0140_P");
            LogUtil.e("error network response:" + rawResult);
        }


        // A missing or empty msg is reported with the raw body and thrown as an IOException whose
        // message starts with "FC0004:", the URL and the body.
        if (msg == null || msg.length() == 0) {
            Map<String, String> extras = new HashMap<>(4);
            extras.put("rawResult", rawResult);
            ExceptionUtil.uploadSentry("EP0141_P", url, extras);
            throw new IOException("FC0004:" + url + ":" + rawResult);
        }
        try {
            // msg is the Base64-encoded inner JSON; its text replaces rawResult from here on.
            rawResult = new String(Base64Wrapper.decode(msg), "utf-8");
            JSONObject realResp = new JSONObject(rawResult);
            // 验签所用的密钥：优先取请求参数里的 sessionId
            String secret = BaseConstants.SECRET_CODE;
            // Key choice: the request's own sessionId when the tag is an EpayNetRequest with
            // params. Otherwise it uses the response's sessionId, except for device_regist.htm
            // URLs, which keep the default secret.
            if (response.request() != null && response.request().tag() != null
                    && response.request().tag() instanceof EpayNetRequest
                    && ((EpayNetRequest) response.request().tag()).reqParams != null) {
                secret = DigestUtil.getFlexibleSecret(((EpayNetRequest) response.request().tag()).reqParams.optString("sessionId"));
            } else if (url != null && !url.contains("device_regist.htm")) {
                secret = DigestUtil.getFlexibleSecret(realResp.optString("sessionId"));
            }
            // Only responses with operationResp "000000" are verified; on a mismatch the body is
            // replaced by an FC0006 error JSON. Non-success responses pass through unverified.
            if ("000000".equals(realResp.optString("operationResp"))
                    && !sign.equals(DigestUtil.getMd5WithSecret(msg, secret))) {
                rawResult = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0006", "服务端返回签名错误");
            }
        } catch (Exception e) {
            // Any failure in decoding, parsing or signing yields an FC0004 error JSON string
            // instead of an exception.
            ExceptionUtil.handleException(e, "EP0143_P");
            rawResult = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0004", "服务器返回数据有误");
        }

        // Only logs when the request carries a tag.
        if (response.request().tag() != null) {
            LogUtil.dMax("==================Response==================", "url:" + response.request().tag() + "\n body:" + rawResult + "\n" + response.headers());
        }
        return rawResult;
    }

    /**
     * Signs the Base64 text, not the raw JSON, so convert on the other side can verify msg as
     * received.
     */
    public static RequestBody convertRequest(String url, JSONObject reqParams) throws UnsupportedEncodingException {
        String msg = SdkBase64.encode(reqParams.toString().getBytes("utf-8"));
        String sid = reqParams.optString("sessionId");
        String secret = TextUtils.isEmpty(sid) ? BaseConstants.SECRET_CODE : DigestUtil.getFlexibleSecret(sid);
        String sign = DigestUtil.getMd5WithSecret(msg, secret);
        return RequestBody.create(formMediaType, buildSignedForm(url, msg, sign).getBytes("utf-8"));
    }

    /**
     * Returns null for null or empty input. Each pair is split at its first '='. A later duplicate
     * key overwrites an earlier one.
     */
    public static Map<String, String> getParameter(String parameter) {
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            String[] params = parameter.split("&");
            for (int i = 0; i < params.length; i++) {
                // A pair without '=' makes indexOf return -1 and substring throw. For example,
                // "a=1&b&c=3" leaves the map holding only a=1, because the loop stops at "b".
                map.put(URLDecoder.decode(params[i].substring(0, params[i].indexOf("=")), "utf-8"),
                        URLDecoder.decode(params[i].substring(params[i].indexOf("=") + 1), "utf-8"));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0145_P");
        }
        return map;
    }
}
