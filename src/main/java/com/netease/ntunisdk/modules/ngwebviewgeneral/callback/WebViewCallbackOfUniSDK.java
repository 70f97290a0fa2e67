/*
 * Declares optional hooks for WebView events: page loading, JavaScript alerts, windows,
 * permissions, file choosing, request interception, payment results and URL interception. Each
 * hook has a default body, so an implementer overrides only the ones it needs. Every boolean hook
 * returns false by default and both request-interception hooks return null, so an implementation
 * that overrides nothing answers false or null to every call.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alipay.sdk.util.H5PayResultModel;

public interface WebViewCallbackOfUniSDK {
    default boolean handleOnPageStarted(final WebView view, final String url, final Bitmap favicon) {
        return false;
    }
    default boolean handleOnJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
    default boolean handleOnProgressChanged(WebView view, int newProgress) {
        return false;
    }
    default boolean handleOnReceivedTitle(WebView view, String title) {
        return false;
    }
    default boolean handleOnCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }
    default boolean handleOnPermissionRequest(PermissionRequest request){
        return false;
    }
    default boolean handleOnShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
        return false;
    }
    /**
     * This name has two overloads, one taking the URL string and one taking a WebResourceRequest.
     * Overriding one leaves the other at its false default, so an implementer that must see both
     * forms has to override both.
     */
    default boolean handleOnShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
    default boolean handleOnShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
    default boolean handleOnReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        return false;
    }
    /**
     * The error hook is split the same way, into the int-code form above and this
     * request/error-object form.
     */
    default boolean handleOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        return false;
    }
    default boolean handleOnFormResubmission(WebView view, Message dontResend, Message resend) {
        return false;
    }
    /**
     * Returns null rather than a response object by default. Like the URL hook, it is split into a
     * string-URL overload and a WebResourceRequest overload.
     */
    default WebResourceResponse handleOnShouldInterceptRequest(WebView view, String url){
        return null;
    }
    default WebResourceResponse handleOnShouldInterceptRequest (WebView view, WebResourceRequest request) {
        return null;
    }
    default boolean handleOnPageFinished (WebView view, String url) {
        return false;
    }
    default boolean handleOnShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
        return false;
    }
    default boolean handleOnHideCustomView(){
        return false;
    }
    default boolean handleOnGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){
        return false;
    }
    default boolean handleOnEvaluateJavascript(String method, String params) {
        return false;
    }
    default boolean handleOnPayResult(H5PayResultModel result){
        return false;
    }

    /**
     * Receives the intercepted payload as a single JSON string.
     */
    default boolean handleOnInterceptUrlOfIPC(String json){
        return false;
    }
    /**
     * Takes no arguments, so an override gets no detail from the intercepted URL.
     */
    default boolean handleOnInterceptUrlOfSetScreenOrientation(){
        return false;
    }
    /**
     * Both one-line hooks receive the full URL string and, like the rest, return false unless
     * overridden.
     */
    default boolean handleOnInterceptUrlOfPDF(String url){ return false;}
    default boolean handleOnInterceptUrlOfSetWindowSize(String url){ return false;}
}
