/*
 * Helpers for reading URLs and content URIs: query parameter lookup, an http/https scheme check,
 * the image subtype of a base64 data URI, file existence, and whether a content URI's MIME type is
 * an image. The query readers turn any exception into a logged null, and the scheme check turns a
 * syntax error into false.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.net.Uri;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtil {

    public static String getQueryParameter(Uri uri, String name) {
        try {
            // Opaque URIs such as "mailto:a" make this throw, so they also end as null, the same
            // as a missing parameter.
            String value = uri.getQueryParameter(name);
            return value;
        } catch (Exception e) {
            NgWebviewLog.e("UriUtil", "getQueryParameter Exception : " + e.getMessage());
            return null;
        }
    }

    public static String getQueryParameter(String url, String name) {
        try {
            Uri uri = Uri.parse(url);
            String value = uri.getQueryParameter(name);
            return value;
        } catch (Exception e) {
            NgWebviewLog.e("UriUtil", "getQueryParameter Exception : " + e.getMessage());
            return null;
        }
    }

    public static boolean isHttpOrHttps(String url) {
        try {
            URI uri = new URI(url);
            // A URL without a scheme, such as "example.com/x", gives null here and so false; case
            // is ignored, so "HTTPS" passes.
            String scheme = uri.getScheme();

            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return true;
            } else {
                return false;
            }
        } catch (URISyntaxException e) {
            return false;
        }
    }

    // Returns the file extension (e.g. ".png") of a base64 data URI, or null
    public static String extractImageFormat(String base64String) {
        String pattern = "data:image/([^;]+);base64,";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(base64String);
        // find() matches anywhere in the string, and the subtype is used as is, so
        // "data:image/svg+xml;base64,..." gives ".svg+xml".
        if (m.find()) {
            return "." + m.group(1);
        }
        return null;
    }

    public static boolean isLocalFile(String filePath) {
        File f = new File(filePath);
        // Also true for an existing directory.
        return f.exists();
    }

    public static boolean isImageUri(Context context, Uri uri) {
        String mime = context.getContentResolver().getType(uri);
        // An unknown type counts as not an image.
        if (mime == null) return false;
        return mime.startsWith("image/");
    }
}
