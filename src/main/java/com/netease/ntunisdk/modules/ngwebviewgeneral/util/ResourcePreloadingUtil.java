/*
 * Parses a JSON preload configuration into two static stores, then matches WebView requests
 * against the stored entries and picks a MIME type for the file to serve. parseConfig has to run
 * before any lookup; each call clears both stores and refills them. Keys whose value is an array
 * or object become per-page lists in resourceMap, and keys with any other value become single
 * entries in resourceConfigList. matches compares a request either by its exact URL or, when the
 * entry has no request URL, by the last path segment against the local file's name.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.ResourceConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcePreloadingUtil {

    private static final String TAG = "ResourcePreloadingUtil";
    /**
     * Keyed by the top-level JSON key; only keys whose value was a non-empty array or object get a
     * list here.
     */
    public static Map<String, List<ResourceConfig>> resourceMap = new ConcurrentHashMap<>();

    /**
     * Entries from top-level keys with plain values, where the key itself is the request URL and
     * the value is the file path.
     */
    public static List<ResourceConfig> resourceConfigList = new CopyOnWriteArrayList<>();

    // 解析配置
    public static void parseConfig(String json) {
        try {
            NgWebviewLog.d(TAG, "parseConfig json: " + json);
            // Clearing first means each call replaces the whole configuration instead of merging
            // into it.
            if (!resourceMap.isEmpty()) {
                resourceMap.clear();
            }
            if (!resourceConfigList.isEmpty()) {
                resourceConfigList.clear();
            }
            JSONObject jsonObject = new JSONObject(json);

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String targetUrl = iterator.next();
                List<ResourceConfig> configTempList = new ArrayList<>();
                if (jsonObject.opt(targetUrl) instanceof JSONArray) {
                    JSONArray jsonArray = jsonObject.getJSONArray(targetUrl);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ResourceConfig config = new ResourceConfig();
                        Object obj = jsonArray.get(i);
                        // Non-string array items still add an entry, just without a file path.
                        if (obj instanceof String) {
                            config.setFilePath(((String) obj));
                        }
                        NgWebviewLog.d(TAG, "parseConfig configTempList add config success: " + config);
                        configTempList.add(config);
                    }
                } else if (jsonObject.opt(targetUrl) instanceof JSONObject) {
                    JSONObject configJSON = jsonObject.getJSONObject(targetUrl);
                    Iterator<String> configIterator = configJSON.keys();
                    while (configIterator.hasNext()) {
                        String requestUrl = configIterator.next();
                        ResourceConfig config = new ResourceConfig();
                        config.setRequestUrl(requestUrl);
                        config.setFilePath(configJSON.optString(requestUrl, ""));
                        NgWebviewLog.d(TAG, "parseConfig configTempList add config success: " + config);
                        configTempList.add(config);
                    }
                } else {
                    // Plain values never fill configTempList, so such keys end up only in
                    // resourceConfigList and not in resourceMap.
                    ResourceConfig config = new ResourceConfig();
                    config.setRequestUrl(targetUrl);
                    config.setFilePath(jsonObject.optString(targetUrl, ""));
                    NgWebviewLog.d(TAG, "parseConfig resourceConfigList add config success: " + config);
                    resourceConfigList.add(config);
                }
                NgWebviewLog.d(TAG, "parseConfig resourceMap put configTempList success, targetUrl: " + targetUrl);
                // Empty arrays or objects add nothing, so their key is left out of the map.
                if (!configTempList.isEmpty()) {
                    resourceMap.put(targetUrl, configTempList);
                }
            }

        } catch (Exception e) {
            NgWebviewLog.e(TAG, "parseConfig Exception: " + e.getMessage());
        }

    }

    public static boolean matches(ResourceConfig config, WebResourceRequest request) {
        NgWebviewLog.d(TAG, "matches...");
        NgWebviewLog.d(TAG, "config: " + config.toString());
        NgWebviewLog.d(TAG, "request: " + request.getUrl().toString());
        if (!TextUtils.isEmpty(config.getRequestUrl())) {
            return request.getUrl().toString().equals(config.getRequestUrl());
        } else {
            String fileName = getFileNameFromUrl(request.getUrl().toString());
            NgWebviewLog.d(TAG, "fileName: " + fileName);
            NgWebviewLog.d(TAG, "getFileName(config.getFilePath()): " + getFileName(config.getFilePath()));
            return fileName.equals(getFileName(config.getFilePath()));
        }
    }

    private static String getFileNameFromUrl(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            // With no slash, lastIndexOf returns -1 and the +1 keeps the whole path; URIs without
            // a path give an empty name.
            return path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getFileNameFromUrl Exception: " + e.getMessage());
            // URLs that URI cannot parse yield an empty name instead of an exception.
            return "";
        }

    }

    private static String getFileName(String filePath) {
        // Only the text after the last separator is taken; nothing on disk is read.
        File file = new File(filePath);
        return file.getName();
    }

    public static String getMimeType(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "application/octet-stream";
        }

        int dotIndex = fileName.lastIndexOf('.');
        // A missing extension or a trailing dot, as in "logo.", falls back to the generic binary
        // type.
        if (dotIndex < 0 || dotIndex == fileName.length() - 1) {
            return "application/octet-stream";
        }

        // Lower-casing makes "Main.JS" map to text/javascript like "main.js"; unlisted extensions
        // fall to the default branch.
        String extension = fileName.substring(dotIndex + 1).toLowerCase();
        String type;
        switch (extension) {
            case "png":
                type = "image/png";
                break;
            case "jpg":
            case "jpeg":
                type = "image/jpeg";
                break;
            case "gif":
                type = "image/gif";
                break;
            case "html":
                type = "text/html";
                break;
            case "css":
                type = "text/css";
                break;
            case "js":
                type = "text/javascript";
                break;
            case "woff":
                type = "application/font-woff";
                break;
            case "woff2":
                type = "font/woff2";
                break;
            default:
                type = "application/octet-stream";
                break;
        }
        NgWebviewLog.d(TAG, "getMimeType type: " + type);
        return type;
    }

}
