/*
 * The one-key bind page of a bank (arguments: addcard_support_banks, the bank as JSON): its card
 * types to pick from (BankCardChooseLayout), a letter index (SidebarView), and the button that
 * goes to the bank's form. The presenter does the work; this page shows what it is told.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.base_card.ui.view.SidebarView;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * View of the one-key bind flow: it forwards clicks and selections to the presenter and draws what
 * the presenter sends back.
 */
public class CardBankDetailFragment extends SdkFragment {
    /**
     * Created in onCreateView, so it is null until the view exists; the click listeners read it
     * only when they fire.
     */
    protected CardBankDetailPresenter presenter;
    private BankCardChooseLayout chooseLayout;
    private TextView tvCard;

    public static CardBankDetailFragment newInstance(String supportBankJson) {
        CardBankDetailFragment fragment = new CardBankDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", supportBankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_card_bank_detail, null);
        chooseLayout = root.findViewById(R.id.bank_card_choose);
        // A card picked in the choose layout only updates the presenter's selection; the
        // chosen-card text is changed through updateShowCard.
        chooseLayout.setOnItemSelectedListener(card -> presenter.setSelectedCard(card));
        tvCard = root.findViewById(R.id.tv_bank_card_chosen);
        SidebarView sidebar = root.findViewById(R.id.sidebar_bank);
        sidebar.setTextView((TextView) root.findViewById(R.id.tv_sidebar_letter));
        root.findViewById(R.id.btn_bank_next).setOnClickListener(v -> presenter.doneClick());
        root.findViewById(R.id.tv_bank_change_card).setOnClickListener(v -> presenter.changeCard());
        // The presenter is created and reads the arguments after all views are found, so any
        // callback it makes into this page finds them set.
        presenter = new CardBankDetailPresenter(this);
        presenter.initArguments();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is told of every resume, including the return from the bank's own page.
        presenter.hostResume();
    }

    public void updataCardChooseLayout(SupportAddBank bank) {
        chooseLayout.update(bank);
    }

    /**
     * Records the card as selected and shows the bank name followed by the card type name.
     */
    public void updateShowCard(SupportBankCard card) {
        presenter.setSelectedCard(card);
        tvCard.setText(card.bankName + card.getBankTypeName());
    }

    public void showSecurityDialog(String msg) {
        // Both dialogs are shown through LogicUtil.showFragmentKeepAll with their own tags, on
        // this page's activity.
        LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(msg), "securityDialog", getActivity());
    }

    public void showErrorAlert(String code, String msg) {
        LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(code, msg, null), "errorAlert", getActivity());
    }

    /**
     * The arguments are reordered for the tracker, which takes the action first, then page and
     * module; no extra parameters are sent.
     */
    public void trackData(String page, String module, String action) {
        DATrackUtil.trackEvent(action, page, module, null);
    }

    public void trackData(String action, String page, String module, Map<String, String> params) {
        DATrackUtil.trackEvent(action, page, module, params);
    }
}
