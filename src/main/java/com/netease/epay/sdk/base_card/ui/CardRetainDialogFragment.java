/*
 * Asks a payer leaving the add-card page to stay: it lists the retention offers (the answer of
 * query_retention_info.htm as JSON) with buttons to leave, bind by one key, or keep adding.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base.util.SdkGson;

/**
 * Dialog content for a payer leaving the add-card page; its two buttons close the host activity
 * and report the choice through Callback.
 */
public class CardRetainDialogFragment extends SdkFragment {
    /**
     * Set only by newInstance; close checks it for null before calling it.
     */
    private Callback callback;

    public interface Callback {
        void onExit();

        void onOneKeyBind();

        void onQueryCard();

        void onAddCard();
    }

    public static CardRetainDialogFragment newInstance(Callback callback, String retentionInfos) {
        CardRetainDialogFragment fragment = new CardRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("retentionInfos", retentionInfos);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
        // The offers arrive as JSON text in the arguments and are parsed with the SDK's Gson.
        QueryRetentionInfos infos = SdkGson.getGson().fromJson(getArguments().getString("retentionInfos"), QueryRetentionInfos.class);
        StringBuilder text = new StringBuilder();
        if (infos != null && infos.retentionInfos != null) {
            for (QueryRetentionInfos.RetentionInfo info : infos.retentionInfos) {
                // Each offer becomes one line, "title：desc" or just the title when desc is null.
                // For example, an offer with title "A" and desc "B" gives "A：B"; trim then removes
                // the last line break.
                text.append(info.title).append(info.desc == null ? "" : "：" + info.desc).append('\n');
            }
        }
        ((TextView) root.findViewById(R.id.tv_title)).setText("确定放弃添加银行卡吗？");
        ((TextView) root.findViewById(R.id.tv_msg)).setText(text.toString().trim());
        Button left = root.findViewById(R.id.btn_left);
        left.setText("放弃");
        left.setOnClickListener(v -> close(true));
        Button right = root.findViewById(R.id.btn_right);
        right.setText("一键绑卡");
        right.setOnClickListener(v -> close(false));
        return root;
    }

    /**
     * Runs in a fixed order: dismiss this dialog, finish the host activity if it still exists,
     * then tell the callback whether the payer left or chose one-key binding.
     */
    private void close(boolean exit) {
        dismissAllowingStateLoss();
        if (getActivity() != null) {
            getActivity().finish();
        }
        if (callback != null) {
            if (exit) {
                callback.onExit();
            } else {
                callback.onOneKeyBind();
            }
        }
    }
}
