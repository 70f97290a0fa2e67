/*
 * Parses the proxy's stored out-jump dialog JSON, sizes the dialog for both orientations and
 * starts the image load that later shows it. From reqData it stores redirect_url and
 * req_share_data on the proxy for the confirm handler. Sizes settle in order: display-derived
 * defaults, then adaptive scale, then fixed per-orientation pixels, with each override clearing a
 * default flag that later picks the close button sizing. The screen status then picks the dialog
 * orientation, and Glide loads image_url into a NgWebviewProxy2$34$1 that posts the dialog after
 * the delay.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;

import com.netease.glide.Glide;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the proxy's dialog JSON string to be set before it runs; every failure is logged and
 * ends the run without a dialog.
 */
class NgWebviewProxy2$34 implements Runnable {

    final NgWebviewProxy2 webviewProxy;

    NgWebviewProxy2$34(NgWebviewProxy2 webviewProxy) {
        this.webviewProxy = webviewProxy;
    }

@Override
    public void run() {
        try {
            com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr: " + NgWebviewProxy2.getOutJumpDialogJsonStr(webviewProxy));
            JSONObject outJumpDialogJsonStr = null;
            try {
                // Malformed JSON is logged and leaves this null, which skips everything below
                // without further logging.
                outJumpDialogJsonStr = new JSONObject(NgWebviewProxy2.getOutJumpDialogJsonStr(webviewProxy));
            } catch (JSONException e) {
                com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice JSONException: " + e.getMessage());
            }
            if (outJumpDialogJsonStr != null) {
                com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr Obj: " + outJumpDialogJsonStr);
                // Without a reqData object nothing is configured; the else branch at the end logs
                // the case.
                JSONObject showNoticeReqData = outJumpDialogJsonStr.optJSONObject("reqData");
                if (showNoticeReqData != null) {
                    // Missing keys never throw here: the opt getters fall back to defaults that
                    // later steps test for.
                    String imgUrl = showNoticeReqData.optString("image_url");
                    NgWebviewProxy2.setOutJumpRedirectUrl(webviewProxy, showNoticeReqData.optString("redirect_url"));
					NgWebviewProxy2.setOutJumpReqShareData(webviewProxy, showNoticeReqData.optJSONObject("req_share_data"));
					// Handed to NgWebviewProxy2$34$1, which turns it into milliseconds only when
					// the image has arrived.
					int delay = showNoticeReqData.optInt("delay", -1);
					// optDouble yields NaN for a missing or non-numeric key, which is how the
					// scale block detects absence.
					double size_scale = showNoticeReqData.optDouble("size_scale");
					double adaptive_scale = showNoticeReqData.optDouble("adaptive_scale");
					// optInt yields 0 when missing, so 0 in either dimension means no fixed size
					// for that orientation.
					int width_h = showNoticeReqData.optInt("width_h");
					int height_h = showNoticeReqData.optInt("height_h");
					int width_v = showNoticeReqData.optInt("width_v");
					int height_v = showNoticeReqData.optInt("height_v");
                    com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogRedirectUrl: " + NgWebviewProxy2.getOutJumpRedirectUrl(webviewProxy));
					com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogReqShareData: " + NgWebviewProxy2.getOutJumpReqShareData(webviewProxy)); // for debug
                    // The dialog is created once per proxy and reused, so every size below is
                    // reassigned on each run rather than left from a previous notice.
                    if (null == webviewProxy.outJumpDialog) {
                        webviewProxy.outJumpDialog = new OutJumpDialog(NgWebviewProxy2.getActivity(webviewProxy));
                    }

// Defaults come first with both flags true; each later override clears a flag, and the flags then
// choose how the close button is sized.
NgWebviewProxy2.setLandscapeDefaultSize(webviewProxy, true);
com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape default size...");
// Each default dimension is computed by SizeUtil from the display width, height and a fixed
// per-orientation value, truncated to int.
webviewProxy.outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy),NgWebviewProxy2.getDisplayHeight(webviewProxy), 768);
webviewProxy.outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 500);
NgWebviewProxy2.setPortraitDefaultSize(webviewProxy, true);
com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait default size...");
webviewProxy.outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 556);
webviewProxy.outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 670);

// Scaling applies only when both size_scale and adaptive_scale are present. The landscape branch bases
// its size on display height and the portrait branch on display width. For example, height 1080, size_scale 0.8 and adaptive_scale
// 1.5 give 1296 x 864.
if (Double.isNaN(size_scale)) {

} else if (Double.isNaN(adaptive_scale)) {

} else {
	// Both flags clear here although only one orientation is resized below, so the other keeps its
	// default size but gets the close button computed from fixed SizeUtil values.
	NgWebviewProxy2.setLandscapeDefaultSize(webviewProxy, false);
	NgWebviewProxy2.setPortraitDefaultSize(webviewProxy, false);
	com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
	// The branch follows the display shape: wider than tall resizes landscape, otherwise, square
	// included, portrait. E.g. width 1080, size_scale 0.8 and adaptive_scale 1.5 give a portrait
	// dialog of 864 x 1296.
	if (NgWebviewProxy2.getDisplayHeight(webviewProxy) < NgWebviewProxy2.getDisplayWidth(webviewProxy)) {
		webviewProxy.outJumpDialog.dialogLandscapeWidth = (int) (NgWebviewProxy2.getDisplayHeight(webviewProxy)*size_scale*adaptive_scale);
		webviewProxy.outJumpDialog.dialogLandscapeHeight = (int) (NgWebviewProxy2.getDisplayHeight(webviewProxy)*size_scale);
	} else {
		webviewProxy.outJumpDialog.dialogPortraitWidth = (int) (NgWebviewProxy2.getDisplayWidth(webviewProxy)*size_scale);
		webviewProxy.outJumpDialog.dialogPortraitHeight = (int) (NgWebviewProxy2.getDisplayWidth(webviewProxy)*size_scale*adaptive_scale);
	}
}

// Fixed landscape pixels need both width_h and height_h non-zero; running after the scale block,
// they win over scaled and default sizes.
if (width_h == 0) {

} else if (height_h == 0) {

} else {
	NgWebviewProxy2.setLandscapeDefaultSize(webviewProxy, false);
	com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape Specific size...");
	webviewProxy.outJumpDialog.dialogLandscapeWidth = width_h;
	webviewProxy.outJumpDialog.dialogLandscapeHeight = height_h;
}

// Same rule for portrait with width_v and height_v.
if (width_v == 0) {

} else if (height_v == 0) {

} else {
	NgWebviewProxy2.setPortraitDefaultSize(webviewProxy, false);
	com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait Specific size...");
	webviewProxy.outJumpDialog.dialogPortraitWidth = width_v;
	webviewProxy.outJumpDialog.dialogPortraitHeight = height_v;
}
                    // close button size and location, specific size is highest priority
					if (NgWebviewProxy2.isLandscapeDefaultSize(webviewProxy)) {
						// A default-sized dialog gets close button values from its larger side
						// with integer division, /15 for the first two arguments and /30 for the
						// last two; e.g. 900 x 600 gives 60, 60, 30, 30.
						webviewProxy.outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(Math.max(webviewProxy.outJumpDialog.dialogLandscapeWidth, webviewProxy.outJumpDialog.dialogLandscapeHeight)/15, Math.max(webviewProxy.outJumpDialog.dialogLandscapeWidth, webviewProxy.outJumpDialog.dialogLandscapeHeight)/15, Math.max(webviewProxy.outJumpDialog.dialogLandscapeWidth, webviewProxy.outJumpDialog.dialogLandscapeHeight)/30, Math.max(webviewProxy.outJumpDialog.dialogLandscapeWidth, webviewProxy.outJumpDialog.dialogLandscapeHeight)/30);
					} else {
						// An overridden size uses values computed by SizeUtil from the display and
						// 48, 48, 24, 20, independent of the dialog's own size.
						webviewProxy.outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape((int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 20));
					}
					if (NgWebviewProxy2.isPortraitDefaultSize(webviewProxy)) {
						// Same choice for portrait, driven by its own flag.
						webviewProxy.outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(Math.max(webviewProxy.outJumpDialog.dialogPortraitWidth, webviewProxy.outJumpDialog.dialogPortraitHeight)/15, Math.max(webviewProxy.outJumpDialog.dialogPortraitWidth, webviewProxy.outJumpDialog.dialogPortraitHeight)/15, Math.max(webviewProxy.outJumpDialog.dialogPortraitWidth, webviewProxy.outJumpDialog.dialogPortraitHeight)/30, Math.max(webviewProxy.outJumpDialog.dialogPortraitWidth, webviewProxy.outJumpDialog.dialogPortraitHeight)/30);
					} else {
						webviewProxy.outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait((int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewProxy2.getDisplayWidth(webviewProxy), NgWebviewProxy2.getDisplayHeight(webviewProxy), 20));
					}

                    // screen status 3 and 1 show the landscape dialog, 2 and 0 the portrait one
                    if (NgWebviewProxy2.getScreenStatus(webviewProxy) == 3 || NgWebviewProxy2.getScreenStatus(webviewProxy) == 1) {
                        // 0 is set alongside the landscape sizes logged here and 1 alongside the
                        // portrait sizes; a screen status outside 0 to 3 leaves the previous
                        // value.
                        webviewProxy.outJumpDialog.CurrentScreenStatus = 0;
                        com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + webviewProxy.outJumpDialog.dialogLandscapeWidth);
                        com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + webviewProxy.outJumpDialog.dialogLandscapeHeight);
                    } else if (NgWebviewProxy2.getScreenStatus(webviewProxy) == 2 || NgWebviewProxy2.getScreenStatus(webviewProxy) == 0) {
                        webviewProxy.outJumpDialog.CurrentScreenStatus = 1;
                        com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + webviewProxy.outJumpDialog.dialogPortraitWidth);
                        com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + webviewProxy.outJumpDialog.dialogPortraitHeight);
                    }

                    // The delay travels with the target, so it counts from when the image finishes
                    // loading, not from this run.
                    NgWebviewProxy2.setOutJumpImageTarget(webviewProxy, new NgWebviewProxy2$34$1(this, delay));

// Glide is bound to the proxy's activity; the cast throws if that object is not an Activity, and
// the outer catch logs it.
NgWebviewProxy2.setRequestManager(webviewProxy, Glide.with((Activity) NgWebviewProxy2.getActivity(webviewProxy)));
// The load is asynchronous and the dialog only appears through the target's onResourceReady, so a
// failed image load shows nothing.
NgWebviewProxy2.getRequestManager(webviewProxy).load(imgUrl).into(NgWebviewProxy2.getOutJumpImageTarget(webviewProxy));
                } else {
                    com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice showNoticeReqData is null");
                }
            }
        } catch (Exception e) {
            com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice Exception: " + e.getMessage());
        }
    }

}
