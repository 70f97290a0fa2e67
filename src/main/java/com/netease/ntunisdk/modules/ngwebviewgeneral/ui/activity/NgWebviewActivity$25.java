/*
 * Reads a notice request, sizes the notice dialog from it and starts loading its image. The JSON
 * string from access$2900 is parsed, and its reqData object supplies the image URL, redirect URL,
 * share data, delay and size settings; the redirect URL and share data are stored on the activity
 * for the confirm click. The shared OutJumpDialog is created on first use and given landscape and
 * portrait sizes, close button geometry and the current screen status. Glide then loads the image
 * into NgWebviewActivity$25$1, which shows the dialog after the delay.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import com.netease.glide.Glide;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

class NgWebviewActivity$25 implements Runnable {
    final NgWebviewActivity activity;

    NgWebviewActivity$25(NgWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            NgWebviewLog.d("NgWebviewActivity", "outJumpDialogJsonStr: " + NgWebviewActivity.access$2900(this.activity));
            JSONObject json = null;
            try {
                json = new JSONObject(NgWebviewActivity.access$2900(this.activity));
            }
            catch(JSONException e) {
                // A parse failure only logs here; json stays null and the run ends at the "json is
                // null" log further down.
                NgWebviewLog.e("NgWebviewActivity", "gmbridge_show_notice JSONException: " + e.getMessage());
            }

            NgWebviewLog.d("NgWebviewActivity", "outJumpDialogJsonStr Obj: " + json);
            if(json != null) {
                JSONObject showNoticeReqData = json.optJSONObject("reqData");
                // Without reqData, nothing is stored and no dialog is created or changed.
                if(showNoticeReqData == null) {
                    NgWebviewLog.e("NgWebviewActivity", "gmbridge_show_notice showNoticeReqData is null");
                    return;
                }

                String outJumpDialogImageUrl = showNoticeReqData.optString("image_url");
                NgWebviewActivity.access$3002(this.activity, showNoticeReqData.optString("redirect_url"));
                NgWebviewActivity.access$3102(this.activity, showNoticeReqData.optJSONObject("req_share_data"));
                // A missing delay yields -1, and optInt gives 0 for any of the four size fields
                // that is absent, which the nonzero checks below treat as not given.
                int delay = showNoticeReqData.optInt("delay", -1);
                // optDouble returns NaN for a missing or non-numeric key, and the adaptive check
                // below uses that NaN to tell that a value is absent.
                double size_scale = showNoticeReqData.optDouble("size_scale");
                double adaptive_scale = showNoticeReqData.optDouble("adaptive_scale");
                int width_h = showNoticeReqData.optInt("width_h");
                int height_h = showNoticeReqData.optInt("height_h");
                int width_v = showNoticeReqData.optInt("width_v");
                int height_v = showNoticeReqData.optInt("height_v");
                NgWebviewLog.d("NgWebviewActivity", "outJumpDialogRedirectUrl: " + NgWebviewActivity.access$3000(this.activity));
                NgWebviewLog.d("NgWebviewActivity", "outJumpDialogReqShareData: " + NgWebviewActivity.access$3100(this.activity));
                // The dialog is created on first use and reused by every later notice; all four
                // sizes are reassigned below on each run.
                if(NgWebviewActivity.access$3200(this.activity) == null) {
                    NgWebviewActivity.access$3202(this.activity, new OutJumpDialog(NgWebviewActivity.mInstance));
                }

                // access$3302 and access$3602 mark that the landscape and portrait sizes are still
                // the defaults; these flags choose the close button geometry further down.
                NgWebviewActivity.access$3302(this.activity, true);
                NgWebviewLog.d("NgWebviewActivity", "outJumpDialog --- Landscape default size...");
                // The default landscape size of 768 by 500 is converted through SizeUtil using
                // access$3400 and access$3500.
                NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth = ((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 768.0));
                NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight = ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 500.0));
                NgWebviewActivity.access$3602(this.activity, true);
                NgWebviewLog.d("NgWebviewActivity", "outJumpDialog --- Portrait default size...");
                // The portrait defaults use 556 by 670 in the same way.
                NgWebviewActivity.access$3200(this.activity).dialogPortraitWidth = ((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 556.0));
                NgWebviewActivity.access$3200(this.activity).dialogPortraitHeight = ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 670.0));
                // Both scales are needed. The landscape size is scaled, and on a portrait screen
                // the portrait size too. For example, a shorter side of 1080 with size_scale 0.8
                // and adaptive_scale 1.5 gives height 864 and width 1296.
                if(!Double.isNaN(size_scale) && !Double.isNaN(adaptive_scale)) {
                    // Both flags are cleared even when only the landscape size is scaled, so the
                    // portrait dialog can keep its default size but still get the fixed close
                    // button geometry.
                    NgWebviewActivity.access$3302(this.activity, false);
                    NgWebviewActivity.access$3602(this.activity, false);
                    NgWebviewLog.d("NgWebviewActivity", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
                    // the scale is applied to the shorter screen side
                    if(NgWebviewActivity.access$3500(this.activity) < NgWebviewActivity.access$3400(this.activity)) {
                        // Only the landscape size changes in this branch; the portrait size keeps
                        // its default.
                        NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth = ((int)((((double)NgWebviewActivity.access$3500(this.activity)))
                                * size_scale * adaptive_scale));
                        NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight = ((int)((((double)NgWebviewActivity.access$3500(this.activity)))
                                * size_scale));
                    }
                    else {
                        // With access$3400 as the shorter side, the portrait size swaps the
                        // factors: a side of 1080 with 0.8 and 1.5 gives a portrait width of 864
                        // and a height of 1296.
                        NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth = ((int)((((double)NgWebviewActivity.access$3400(this.activity)))
                                * size_scale * adaptive_scale));
                        NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight = ((int)((((double)NgWebviewActivity.access$3400(this.activity)))
                                * size_scale));
                        NgWebviewActivity.access$3200(this.activity).dialogPortraitWidth = ((int)((((double)NgWebviewActivity.access$3400(this.activity)))
                                * size_scale));
                        NgWebviewActivity.access$3200(this.activity).dialogPortraitHeight = ((int)((((double)NgWebviewActivity.access$3400(this.activity)))
                                * size_scale * adaptive_scale));
                    }
                }

                // Explicit sizes are applied after the scaled ones and override them; both width_h
                // and height_h must be nonzero, so a single given value is ignored.
                if(width_h != 0 && height_h != 0) {
                    NgWebviewActivity.access$3302(this.activity, false);
                    NgWebviewLog.d("NgWebviewActivity", "outJumpDialog --- Landscape Specific size...");
                    NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth = width_h;
                    NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight = height_h;
                }

                // The same rule applies to the portrait pair width_v and height_v.
                if(width_v != 0 && height_v != 0) {
                    NgWebviewActivity.access$3602(this.activity, false);
                    NgWebviewLog.d("NgWebviewActivity", "outJumpDialog --- Portrait Specific size...");
                    NgWebviewActivity.access$3200(this.activity).dialogPortraitWidth = width_v;
                    NgWebviewActivity.access$3200(this.activity).dialogPortraitHeight = height_v;
                }

                int side;
                // While the landscape size is the default, the close button is derived from its
                // longer side; for example, a side of 900 gives 60, 60, 30, 30 (side/15 and
                // side/30, with integer division).
                if(NgWebviewActivity.access$3300(this.activity)) {
                    side = Math.max(NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth, NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight);
                    NgWebviewActivity.access$3200(this.activity).setDialogCloseButtonLocationAndSizeOfLandscape(side / 15, side / 15, side / 30, side / 30);
                }
                else {
                    // A scaled or explicit size instead gets a fixed close button built from
                    // SizeUtil conversions of 48, 48, 24 and 20, independent of the dialog size.
                    NgWebviewActivity.access$3200(this.activity).setDialogCloseButtonLocationAndSizeOfLandscape(((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 48.0)), ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 48.0)), ((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 24.0)), ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 20.0)));
                }

                // The portrait flag chooses between the same two rules.
                if(NgWebviewActivity.access$3600(this.activity)) {
                    side = Math.max(NgWebviewActivity.access$3200(this.activity).dialogPortraitWidth, NgWebviewActivity.access$3200(this.activity).dialogPortraitHeight);
                    NgWebviewActivity.access$3200(this.activity).setDialogCloseButtonLocationAndSizeOfPortrait(side / 15, side / 15, side / 30, side / 30);
                }
                else {
                    NgWebviewActivity.access$3200(this.activity).setDialogCloseButtonLocationAndSizeOfPortrait(((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 48.0)), ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 48.0)), ((int)SizeUtil.getWidthPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 24.0)), ((int)SizeUtil.getHeightPxOfWeiXinDialog(NgWebviewActivity.access$3400(this.activity), NgWebviewActivity.access$3500(this.activity), 20.0)));
                }

                // access$2500 picks the orientation the dialog treats as current: 0 and 2 set
                // CurrentScreenStatus to 1 and log the portrait sizes, while 1 and 3 set it to 0
                // and log the landscape ones. Any other value leaves CurrentScreenStatus as it
                // was, possibly from an earlier notice.
                switch(NgWebviewActivity.access$2500(this.activity)) {
                case 0: 
                case 2: {
                    NgWebviewActivity.access$3200(this.activity).CurrentScreenStatus = 1;
                    NgWebviewLog.d("NgWebviewActivity", "dialogPortraitWidth: " + NgWebviewActivity.access$3200(this.activity).dialogPortraitWidth);
                    NgWebviewLog.d("NgWebviewActivity", "dialogPortraitHeight: " + NgWebviewActivity.access$3200(this.activity).dialogPortraitHeight);
                    break;
                }
                case 1:
                case 3: {
                    NgWebviewActivity.access$3200(this.activity).CurrentScreenStatus = 0;
                    NgWebviewLog.d("NgWebviewActivity", "dialogLandscapeWidth: " + NgWebviewActivity.access$3200(this.activity).dialogLandscapeWidth);
                    NgWebviewLog.d("NgWebviewActivity", "dialogLandscapeHeight: " + NgWebviewActivity.access$3200(this.activity).dialogLandscapeHeight);
                    break;
                }
                }

                // The image load is asynchronous, so the dialog is shown only after
                // onResourceReady in NgWebviewActivity$25$1 delivers the drawable.
                Glide.with(NgWebviewActivity.mInstance).load(outJumpDialogImageUrl).into(new NgWebviewActivity$25$1(this, delay));
                return;
            }

            NgWebviewLog.e("NgWebviewActivity", "gmbridge_show_notice json is null");
        }
        catch(Exception e) {
            // Other exceptions from the steps above are logged and not rethrown, so the caller of
            // run() sees no failure.
            NgWebviewLog.e("NgWebviewActivity", "gmbridge_show_notice Exception: " + e.getMessage());
            return;
        }
    }
}
