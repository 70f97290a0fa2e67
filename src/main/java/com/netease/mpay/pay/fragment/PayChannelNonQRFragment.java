/*
 * Shows one payment channel's icon, name and how-to-pay text, then either a disabled overlay or a
 * QR code requested for it. newInstance fills the fields that onCreateView reads, so instances
 * have to come from newInstance. initViews binds the header and picks the description. For an
 * available channel it then starts a PayQrTask whose QrCallback is given this fragment and the
 * requested pixel size.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.activity.PayBaseActivity.PayCallback;
import com.netease.mpay.pay.listener.PayListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.pay.PayQrTask;
import com.netease.mpay.widget.media.ImageLoader;

public class PayChannelNonQRFragment extends Fragment {

    /**
     * Set only by newInstance. initViews, buildDescriptionText and loadQrCode all read it, so it
     * must be non-null before the view is created.
     */
    OrderInit.PayChannel payChannel;
    PayCallback payCallback;
    ImageView qrCodeImage;
    ProgressBar qrProgress;

    private String orderId;
    private AccountInfo channelStorage;
    private PayIntent payIntent;
    PayListener payListener;
    private View disabledView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_qrcode, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        ImageView channelIconView = root.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelNameView = root.findViewById(R.id.netease_mpay__channel_name);
        // The icon is loaded at twice the 16-unit icon dimension, e.g. 32 px when that dimension
        // resolves to 16 px.
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelIconView, payChannel.iconUrl, iconWidth, payChannel.getPlaceholder());
        channelNameView.setText(payChannel.name);
        bindDescription(root);
        qrCodeImage = root.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = root.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledView = root.findViewById(R.id.netease_mpay__pay_disabled);
        // An unavailable channel never requests a QR code: the spinner is removed and the disabled
        // view shown instead.
        if (!payChannel.isAvailable()) {
            qrProgress.setVisibility(View.GONE);
            disabledView.setVisibility(View.VISIBLE);
        } else {
            // The first load passes no activity id and the larger pay QR size.
            loadQrCode(null, getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size2));
        }
    }

    public static PayChannelNonQRFragment newInstance(String orderId, AccountInfo channelStorage, PayIntent payIntent, OrderInit.PayChannel selectedChannel,
                                                      PayCallback payCallback, PayListener payListener) {
        Logger.log("PayChannelNonQRFragment newInstance: " + selectedChannel);
        PayChannelNonQRFragment f = new PayChannelNonQRFragment();
        f.orderId = orderId;
        f.channelStorage = channelStorage;
        f.payIntent = payIntent;
        f.payChannel = selectedChannel;
        f.payCallback = payCallback;
        f.payListener = payListener;
        return f;
    }

    private void bindDescription(View root) {
        TextView descriptionView = root.findViewById(R.id.netease_mpay__channel_description);
        String description = payChannel.description;
        // A server-supplied description wins; a null or empty one falls back to the generated
        // sentence.
        if (TextUtils.isEmpty(description)) {
            description = buildDescriptionText();
        }
        descriptionView.setText(description);
    }

    private String buildDescriptionText() {
        // Ids other than the three recognised ones keep this empty, so the sentence is built with
        // no channel name between the "open" and "mobile app" parts.
        String channelName = "";
        if ("weixinpayqr".equals(payChannel.id)) {
            channelName = getResString(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(payChannel.id)) {
            channelName = getResString(R.string.netease_mpay__alipay);
        } else if ("douyinpayqr".equals(payChannel.id)) {
            channelName = getResString(R.string.netease_mpay__douyin);
        }
        // Four resource strings are joined in order: open, channel name, mobile app, scan to pay;
        // any spacing has to come from the strings themselves.
        return getResString(R.string.netease_mpay__open) + channelName + getResString(R.string.netease_mpay__mobile_app) + getResString(R.string.netease_mpay__scan_pay);
    }

    /**
     * activityId is forwarded unchanged (null on the first load), and size goes to both the task
     * and QrCallback, so request and result handling use the same dimension.
     */
    final void loadQrCode(String activityId, int size) {
        // payIntent and channelStorage must be non-null here, since the game id, user id, order id
        // and token are read from them before the task exists.
        PayQrTask task = new PayQrTask(getActivity(), payIntent.getGameId(), payIntent.getUserId(), channelStorage.token,
                payIntent.orderId, payChannel.id, activityId, size, new QrCallback(this, size));

        task.execute();
    }

    private String getResString(int resId) {
        // Resolves strings through the fragment's current context, so it is only called during
        // view setup while attached.
        return ResourceUtils.getString(getContext(), resId);
    }
}
