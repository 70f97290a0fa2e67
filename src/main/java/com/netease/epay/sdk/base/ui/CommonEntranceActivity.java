/*
 * A transparent activity with no UI of its own. It resolves a controller by name through
 * ControllerRouter, then builds a pre-check action from a fully qualified class name by reflection
 * and runs it. The start and startActivityForResult methods put the controller name, the action
 * class name and the business id into the intent, and onCreateSdkActivity reads them back. After a
 * controller is found, three cases send the controller a failure event and finish the activity: a
 * missing action name, a failed construction, or an exception from execute. If no controller is
 * found, the activity only finishes, because there is no controller to notify. The action is
 * destroyed along with the activity.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.lang.reflect.Constructor;

public class CommonEntranceActivity extends SdkActivity implements IPageWithoutUI {
    /**
     * 无界面的入口页：根据传入的Controller和预检测Action名称，生成Action并执行
     */

    public final static String KEY_PRE_CHECK_ACTION = "biz-pre-check-action";
    public final static String KEY_CURRENT_CONTROLLER = "biz-current-controller";
    public final static String BIZ_ID = "biz-uuid";

    /**
     * Holds a fully qualified class name, because createAction passes it to Class.forName.
     */
    private String actionName;
    private String controllerName;

    private BaseController controller;
    /**
     * Set by createAction and left null whenever reflection fails.
     */
    private AbsPreCheckAction action;
    // 业务id，由启动方传入
    public String uuid;


    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected boolean shouldUnlockScreenOrientation() {
        return true;
    }


    public static void start(Context context, String currentControllerName, String preCheckActionName, String uuid) {
        Intent intent = new Intent(context, CommonEntranceActivity.class);
        intent.putExtra(KEY_PRE_CHECK_ACTION, preCheckActionName);
        intent.putExtra(KEY_CURRENT_CONTROLLER, currentControllerName);
        intent.putExtra(BIZ_ID, uuid);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as start, but launches through the SdkActivity so that its
     * onActivityResult receives requestCode.
     */
    public static void startActivityForResult(SdkActivity context, String currentControllerName, String preCheckActionName, String uuid, int requestCode) {
        Intent intent = new Intent(context, CommonEntranceActivity.class);
        intent.putExtra(KEY_PRE_CHECK_ACTION, preCheckActionName);
        intent.putExtra(KEY_CURRENT_CONTROLLER, currentControllerName);
        intent.putExtra(BIZ_ID, uuid);
        context.startActivityForResult(intent, requestCode);
    }

    public String bizId() {
        return uuid;
    }

    public AbsPreCheckAction getAction() {
        return action;
    }

    @Override
    public String getControllerAction() {
        return controllerName;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // 请保持actv的全透明背景
        setContentView(R.layout.epaysdk_actv_transparent);

        // 注意，如果发现问题，请立即return
        Intent intent = getIntent();
        controllerName = intent.getStringExtra(KEY_CURRENT_CONTROLLER);
        actionName = intent.getStringExtra(KEY_PRE_CHECK_ACTION);
        uuid = intent.getStringExtra(BIZ_ID);

        boolean controllerValid = false;
        boolean actionValid = false;

        if (!TextUtils.isEmpty(controllerName)) {
            // 请务必不使用反射生成Controller
            controller = (BaseController) ControllerRouter.getController(controllerName);
            if (controller != null) {
                controllerValid = true;
            }
        }
        // failedOnExecution dereferences controller, so this branch can only finish the activity
        // and cannot report anything.
        if (!controllerValid) {
            // 直接关闭
            close();
            return;
        }

        if (!TextUtils.isEmpty(actionName)) {
            actionValid = true;
        }
        if (!actionValid) {
            // Controller不为空，接入方却没有预先检测方案，失败退出
            failedOnExecution();
            close();
            return;
        }

        // 生成action
        createAction();
        // createAction swallows every reflection error, so null here covers three cases: an
        // unknown class, no matching constructor, or a constructor that threw.
        if (action == null) {
            // 发生异常，退出
            failedOnExecution();
            close();
            return;
        }

        // execute runs synchronously inside onCreate, and any exception it throws takes the same
        // failure and close path.
        try {
            // 执行action
            action.execute();
        } catch (Exception e) {
            failedOnExecution();
            close();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        uuid = null;

        // The action is null if creation failed or onCreate returned early, hence the check before
        // destroy.
        if (action != null) {
            action.destroy();
        }
    }

    /**
     * Only reached after controllerValid became true, so controller is non-null here.
     */
    private void failedOnExecution() {
        // 出现异常情况，通知Controller失败退出
        controller.deal(new BaseEvent("FC0302", "SDK内部出现错误退出", this));
    }

    /**
     * The dialog background is applied only when the activity currently on top implements
     * IPageWithoutUI, as this class does.
     */
    public void setCommonBg() {
        if (FrameworkActivityManager.getInstance().currentActivity() instanceof IPageWithoutUI) {
            setPayDialogBg();
        }
    }

    private void close() {
        // Several failure paths call close, and the guard keeps finish from being called again on
        // an activity that is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private void createAction() {
        try {
            // getConstructor matches only a public constructor whose parameter types are exactly
            // (SdkActivity, BaseController), so the action class must declare one.
            Constructor<AbsPreCheckAction> constructor = (Constructor<AbsPreCheckAction>) Class.forName(actionName).getConstructor(SdkActivity.class, BaseController.class);
            action = constructor.newInstance(this, controller);
        } catch (Exception e) {
            // do nothing
        }
    }
}
