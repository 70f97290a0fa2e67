/*
 * Shows the cards of one SupportAddBank as tappable items, in a row in landscape and a column in
 * portrait, and keeps one of them selected. update() inflates an item per card and chooses a
 * default card. updateCheckedState then reports the selection to the listener and marks the
 * matching item. A click takes the card from the item's tag and repeats that refresh. The listener
 * must be set before update() to receive the initial selection.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

public class BankCardChooseLayout extends LinearLayout implements View.OnClickListener {
    private OnCardSelectListener onCardSelectListener;
    private SupportBankCard selectedCard;

    public BankCardChooseLayout(Context context) {
        this(context, null);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Orientation is fixed once here from the current screen orientation and is not recomputed
     * later.
     */
    public BankCardChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int orientation;
        if (UiUtil.isLandScape(getResources())) {
            orientation = LinearLayout.HORIZONTAL;
        } else {
            orientation = LinearLayout.VERTICAL;
        }

        setOrientation(orientation);

    }


    /**
     * A card with an empty cardType is reported and gets no item. Each item stores its card as its
     * tag, which onClick and updateCheckedState read back.
     */
    private void addCardView(SupportBankCard card) {
        if (TextUtils.isEmpty(card.cardType)) {
            ExceptionUtil.uploadSentry("EP1502_P", "一键绑卡 card type is empty");
            return;
        }
        View item = LinearLayout.inflate(getContext(), R.layout.epaysdk_item_bank_card_type, null);
        item.setClickable(true);
        item.setTag(card);
        item.setOnClickListener(BankCardChooseLayout.this);
        TextView tvName = (TextView) item.findViewById(R.id.tv_item_bank_card_name);
        TextView tvType = (TextView) item.findViewById(R.id.tv_item_bank_card_type);
        TextView tvDiscount = (TextView) item.findViewById(R.id.tv_item_bank_card_discount);
        tvName.setText(card.bankName);
        tvType.setText(card.getBankTypeName());
        if (card.couponInfo == null || TextUtils.isEmpty(card.couponInfo.amountDesc)) {
            tvDiscount.setVisibility(View.GONE);
        } else {
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(card.couponInfo.amountDesc);
        }
        NetLoadImageView ivIcon = (NetLoadImageView) item.findViewById(R.id.iv_item_bank_card_icon);
        ivIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(card.getIconUrl());

        // Zero width with weight 1 gives every landscape item an equal share of the row.
        if (UiUtil.isLandScape(getResources())) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            addView(item, lp);
        } else {
            addView(item);
        }
        // A card under maintenance is greyed out and never becomes the default. The default is the
        // first available card, replaced by any later defaultSelect card. For example, [A
        // maintain, B, C defaultSelect] selects B, then C.
        if (card.maintain) {
            setItemUnavailable(item);
        } else {
            if (selectedCard == null) {//先设置一个默认值
                selectedCard = card;
            } else if (card.defaultSelect) {
                selectedCard = card;
            }
        }

    }

    /**
     * The disabled item does not deliver clicks to onClick, so it can't be selected.
     */
    private void setItemUnavailable(View item) {
        TextView tvName = (TextView) item.findViewById(R.id.tv_item_bank_card_name);
        TextView tvType = (TextView) item.findViewById(R.id.tv_item_bank_card_type);
        tvName.setTextColor(getResources().getColor(R.color.epaysdk_low_primary));
        tvType.setTextColor(getResources().getColor(R.color.epaysdk_low_primary));
        item.findViewById(R.id.iv_item_bank_card_icon).setAlpha(0.5f);
        item.findViewById(R.id.iv_item_bank_card_choose).setVisibility(View.GONE);
        item.findViewById(R.id.tv_item_bank_card_tip).setVisibility(View.VISIBLE);
        item.setEnabled(false);

    }


    /**
     * 更新选择按钮状态和对应监听
     */
    private void updateCheckedState() {
        // selectedCard is null when every card was skipped or under maintenance; the error is
        // reported and nothing is marked.
        if (selectedCard == null) {
            ExceptionUtil.uploadSentry("EP1504_P", "一键绑卡 selectedCard is null");
            return;
        }
        if (onCardSelectListener != null) {
            onCardSelectListener.onSelect(selectedCard);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            View bankCardContainer = item.findViewById(R.id.rl_item_bank_card);
            View checkIcon = item.findViewById(R.id.iv_item_bank_card_choose);
            // Compares references, so an item is checked only when its tag is the very card object
            // that is selected.
            boolean isChecked = selectedCard == item.getTag();
            bankCardContainer.setSelected(isChecked);
            checkIcon.setSelected(isChecked);
        }
    }

    public SupportBankCard getSelectedCard() {
        return selectedCard;
    }

    @Override
    public void onClick(View v) {
        selectedCard = (SupportBankCard) v.getTag();
        updateCheckedState();
    }

    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.onCardSelectListener = listener;
    }


    /**
     * Adds one item per card, then applies the selection once, so the listener hears the default
     * card a single time.
     */
    public void update(SupportAddBank bank) {
        if (bank == null || bank.bankCardList == null || bank.bankCardList.isEmpty()) {
            ExceptionUtil.uploadSentry("EP1503_P", "一键绑卡 bankCardList is null");
            return;
        }
        for (SupportBankCard card : bank.bankCardList) {
            addCardView(card);
        }
        updateCheckedState();

    }
}
