/*
 * Shows an error message with one button for each suggested action. newInstance records a tracking
 * event and packs the actions, error code, description and home flag into the arguments. It
 * creates the requested subclass, or a plain SuggestActionFragment if that fails. onCreate reads
 * the arguments back, and onViewCreated puts the description into the message view and adds
 * equal-width SuggestButtons to the button row. setShouldDismissDialog and setSuggestCloseClick
 * must be called before the view is created, because their values are copied into each button at
 * that point.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SuggestButton;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.List;

/**
 * title-message加建议操作按钮组成
 */
public class SuggestActionFragment extends SdkFragment {

    protected static final String ERROR_CODE = "errorcode";

    protected static final String ERROR_DESC = "errordesc";

    protected static final String SUGGESTIONS = "suggestions";

    protected static final String IS_HOME = "isHome";

    private boolean isHome;

    private String errorCode, errorDesc;

    private SuggestAction[] suggestActions;

    private boolean shouldDismissDialog = true;

    private View.OnClickListener closeClickListener;

    public static SuggestActionFragment newInstance(Class<? extends SuggestActionFragment> fClass, List<SuggestAction> sas, String errorCode, String eDesc, boolean isHome) {
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, eDesc);

        Bundle bundle = new Bundle();
        SuggestAction[] entitiesArray = new SuggestAction[sas.size()];
        // The array keeps the list's order, and that order decides the button order and the index
        // getBtn receives.
        entitiesArray = sas.toArray(entitiesArray);
        bundle.putParcelableArray(SUGGESTIONS, entitiesArray);
        bundle.putString(ERROR_CODE, errorCode);
        bundle.putString(ERROR_DESC, eDesc);
        bundle.putBoolean(IS_HOME, isHome);

        SuggestActionFragment fragment = null;
        try {
            // fClass needs an accessible no-argument constructor. If creating it throws, the
            // exception is reported with a code and the base class is used, so the result is never
            // null.
            if (fClass != null) {
                fragment = fClass.newInstance();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0177");
        }

        if (fragment == null) {
            fragment = new SuggestActionFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    protected SuggestButton getBtn(int index, int size) {
        SuggestButton button = new SuggestButton(getContext());
        // With exactly two actions, the first button gets grey #999999 text; one action, or three
        // or more, keep the default colour.
        if (size == 2 && index == 0) {
            button.setTextColor(Color.parseColor("#999999"));
        }
        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorCode = getArguments().getString(ERROR_CODE);
        errorDesc = getArguments().getString(ERROR_DESC);
        isHome = getArguments().getBoolean(IS_HOME);
        Parcelable[] parcelables = getArguments().getParcelableArray(SUGGESTIONS);
        // If the arguments hold no SuggestAction array, BaseData.callExit is called with code
        // FC0000 and suggestActions stays null, so onViewCreated adds no buttons.
        if (parcelables instanceof SuggestAction[]) {
            suggestActions = (SuggestAction[]) parcelables;
        } else {
            BaseData.callExit("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_suggestaction, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's listener so it is not kept after destruction.
        closeClickListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvContent = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_msg);
        tvContent.setText(errorDesc);

        LinearLayout buttonLinearLayout = (LinearLayout) UiUtil.findById(view, R.id.btnContainer);

        if (suggestActions != null) {
            int size = suggestActions.length;
            // More than two actions are reported, but all of them are still added.
            if (size > 2) {
                ExceptionUtil.uploadSentry("EP01G7", "suggest action size is more than 2");
            }
            for (int i = 0; i < size; i++) {
                SuggestAction action = suggestActions[i];
                SuggestButton btn = getBtn(i, size);
                // Each button gets this fragment along with the error code and description, so its
                // action can act on this dialog.
                btn.setSuggestAction(this, action, errorCode, errorDesc);
                btn.setIsHomeUrl(isHome);
                btn.setCloseClick(closeClickListener);
                btn.setShouldDismissDialog(shouldDismissDialog);
                // Zero width with weight 1 splits the row evenly; two buttons each take half.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                buttonLinearLayout.addView(btn, params);
            }
        }
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    public void setSuggestCloseClick(View.OnClickListener closeListener) {
        this.closeClickListener = closeListener;
    }
}
