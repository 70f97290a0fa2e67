/*
 * Default, mostly no-op implementations of INetCallback, so a subclass overrides only the hooks it
 * needs. The main logic is in onSuggestionError: when a failed response carries suggested actions,
 * it shows a SuggestActionFragment instead of a plain error. Closing that fragment clears
 * needToastError and then routes to onUnhandledFail. The cleared flag keeps the default
 * onUnhandledFail from also showing a toast once the user has dismissed the suggestion dialog.
 */
package com.netease.epay.sdk.base.network;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class AbsNetCallback<T> implements INetCallback<T> {
    public String clientRequestId;

    /**
     * Starts true and is only cleared by the suggestion close button; nothing here sets it back,
     * so later failures on the same instance do not toast either.
     */
    private boolean needToastError = true;

    @Override
    public void onResponseArrived() {

    }

    @Override
    public boolean onSuggestionError(final FragmentActivity activity, String title, final NewBaseResponse response, boolean hasBankLogo) {
        // Returns true only when a non-empty suggestActions list exists and the fragment was
        // shown; a null response or an empty list returns false so the caller handles the failure
        // itself.
        if (response != null) {
            List suggestActions = response.suggestActions;
            if (suggestActions != null && suggestActions.size() > 0) {
                SuggestActionFragment suggestActionFragment = SuggestActionFragment.newInstance(null, response.suggestActions, response.retcode, response.retdesc, hasBankLogo);
                suggestActionFragment.setSuggestCloseClick(new View.OnClickListener() {//关闭按钮的点击回调
                    @Override
                    public void onClick(View v) {
                        // Cleared before the call so that the default onUnhandledFail skips its
                        // toast; an override of onUnhandledFail still runs.
                        needToastError = false;
                        onUnhandledFail(activity, response);
                    }
                });
                // Subclasses decide through needDismissSuggestDialog whether the SDK dismisses the
                // dialog after an action button is clicked.
                suggestActionFragment.setShouldDismissDialog(needDismissSuggestDialog());
                LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), activity, false, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        if (needToastError) {
            // Reads retdesc directly, so response must be non-null when the toast is enabled.
            ToastUtil.show(activity, response.retdesc);

        }
    }

    @Override
    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {

    }

    @Override
    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {

    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    @Override
    public T onBodyJson(String msgJson) {
        return null;
    }

    protected boolean needDismissSuggestDialog() {//suggest回调按钮点击后是否在sdk内dismiss
        return true;
    }

    @Override
    public Class targetResponseClass() {
        return null;
    }

    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {

    }

    @Override
    public JSONObject updateRiskParam(FragmentActivity activity, JSONObject params) {
        // Passes the risk parameters through unchanged unless a subclass adds to them.
        return params;
    }

}
