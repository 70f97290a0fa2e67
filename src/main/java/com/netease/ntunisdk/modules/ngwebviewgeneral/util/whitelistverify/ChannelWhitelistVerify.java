/*
 * Decides whether the host of a page URL may use a given channel and methodID, by matching it
 * against a JSON domain whitelist fetched from requestUrl. verifyChannelWhitelist either reuses
 * the single cached domain list or fetches over OkHttp, parses with parseWhiteListOfDomain and
 * stores the result as the new cache. Each domain is tested with isUrlInDomain. A non-null
 * callback gets exactly one onVerifySuccess or onVerifyFailed.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelWhitelistVerify {
    private static final String TAG = "ChannelWhitelistVerify";

    /**
     * Single-entry cache shared by all calls. Readers copy the reference under the class lock and
     * iterate outside it. This works because the shown code only replaces the list and never
     * changes it in place.
     */
    private static List<String> domainList = new ArrayList<>();
    private static String domainListKey; // channel/methodID the cached domainList was parsed for

    public static void verifyChannelWhitelist(String requestUrl, final String channel, final String methodID, final String curUrl, final MethodIDWhiteListVerifyCallback methodIDWhiteListVerifyCallback) {
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() requestUrl: " + requestUrl);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() channel: " + channel);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() methodID: " + methodID);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() curUrl: " + curUrl);

        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        List<String> cachedList;
        String cachedKey;
        // Read the list and its key together under the lock so both come from the same update made
        // in onResponse.
        synchronized (ChannelWhitelistVerify.class) {
            cachedList = domainList;
            cachedKey = domainListKey;
        }
        // The cache is used only if it is non-empty and was parsed for this exact channel/methodID
        // pair; requestUrl is not part of the key. An empty parse result, such as from malformed
        // JSON, is still cached but forces a fresh request next time.
        if (cachedList == null || cachedList.size() <= 0 || !(channel + "/" + methodID).equals(cachedKey)) {
            NgWebviewLog.d(TAG, "netWork request...");
            // enqueue reports on an OkHttp worker thread, so this branch answers asynchronously,
            // while the cache branch answers on the caller's thread before returning.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // a failed whitelist request blocks the call
                    if (methodIDWhiteListVerifyCallback == null) {
                    } else {
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // With no callback nothing is parsed, so the cache is left unchanged.
                    if (methodIDWhiteListVerifyCallback == null) {
                        NgWebviewLog.e(TAG, "response methodIDWhiteListVerifyCallback is null...");
                        return;
                    }
                    try {
                        if (response != null && response.body() != null) {
                            boolean isVerifySuccess = false; // 该 URL 是否在白名单中

                            // string() reads the whole body; its IOException is reported below as
                            // a failed verification.
                            String whiteListStr = response.body().string();
                            NgWebviewLog.d(TAG, "response json: " + whiteListStr);
                            List<String> parsedList = parseWhiteListOfDomain(whiteListStr, channel, methodID);
                            // The cache is replaced even when parsedList is empty; the size check
                            // above keeps such a cache from ever being used.
                            synchronized (ChannelWhitelistVerify.class) {
                                domainList = parsedList;
                                domainListKey = channel + "/" + methodID;
                            }

                            for (String domain : parsedList) {
                                if (isUrlInDomain(curUrl, domain)) {
                                    methodIDWhiteListVerifyCallback.onVerifySuccess();
                                    isVerifySuccess = true;
                                    break;
                                }
                            }

                            if (isVerifySuccess) {
                            } else {
                                methodIDWhiteListVerifyCallback.onVerifyFailed();
                            }
                        } else {
                            methodIDWhiteListVerifyCallback.onVerifyFailed();
                        }
                    } catch (IOException e) {
                        NgWebviewLog.e(TAG, "verifyChannelWhitelist IOException() Exception: " + e.getMessage());
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    } catch (Exception e) {
                        NgWebviewLog.e(TAG, "verifyChannelWhitelist onResponse() Exception: ");
                        e.printStackTrace();
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    }
                }
            });
        } else {
            NgWebviewLog.d(TAG, "use cache...");
            boolean isVerifySuccess = false; // 该 URL 是否在白名单中

            // Same first-match loop as the network branch, run against the cached list.
            for (String domain : cachedList) {
                if (isUrlInDomain(curUrl, domain)) {
                    if (methodIDWhiteListVerifyCallback == null) {
                    } else {
                        methodIDWhiteListVerifyCallback.onVerifySuccess();
                        isVerifySuccess = true;
                        break;
                    }
                }
            }

            if (isVerifySuccess) {
            } else {
                if (methodIDWhiteListVerifyCallback == null) {
                } else {
                    methodIDWhiteListVerifyCallback.onVerifyFailed();
                }
            }
        }

    }

    /**
     * Only the URL's host is compared, case-insensitively; path, port and scheme are ignored.
     * Empty inputs or a URL without a host give false.
     */
    private static boolean isUrlInDomain(String url, String domain) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String lowerDomain = domain.toLowerCase(Locale.ROOT);
        // A leading dot means a suffix match: ".host.example" accepts "a.host.example" but not
        // "host.example" itself. Any other entry must equal the host exactly.
        if (lowerDomain.startsWith(".")) {
            return host.endsWith(lowerDomain);
        }
        return host.equals(lowerDomain);
    }

    /**
     * Expects JSON shaped {channel: {methodID: [{"domain": ...}, ...]}}. Empty domains are
     * dropped. A missing channel, methodID or domain key throws and is caught below, so the method
     * returns whatever was collected before that point.
     */
    public static ArrayList<String> parseWhiteListOfDomain(String json, String channel, String methodID) {
        NgWebviewLog.d(TAG, "parseWhiteList..." );
        int i;
        ArrayList<String> tempDomainList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonObjectForMethodID = jsonObject.getJSONObject(channel);
            JSONArray jsonArray = jsonObjectForMethodID.getJSONArray(methodID);
            for(i=0;i < jsonArray.length(); i++){
                JSONObject object= jsonArray.getJSONObject(i);
                String domainTemp = object.getString("domain");
                if (!TextUtils.isEmpty(domainTemp)) {
                    // Wildcards become leading-dot suffixes for isUrlInDomain: "*.host.example"
                    // gives lastIndexOf 0, and substring(1) is ".host.example".
                    if (domainTemp.startsWith("*.")) {
                        int index = domainTemp.lastIndexOf("*.");
                        if (index == -1 || index >= domainTemp.length() - 1) {
                            // nothing usable after the wildcard: skip the entry
                        } else {
                            // keep the suffix starting at the dot, e.g. ".host.example"
                            String substring = domainTemp.substring(index + 1);
                            NgWebviewLog.d(TAG, "parseWhiteList() substring: " + substring);
                            tempDomainList.add(substring);
                        }

                    } else {
                        tempDomainList.add(domainTemp);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller cannot tell a parse failure from an empty
            // whitelist.
            NgWebviewLog.d(TAG, "parseWhiteListOfDomain Exception: " + e.getMessage());
        }

        return tempDomainList;
    }
}
