package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank that binds cards by one key: its card types, agreements and help page. payCard is the
 * card type last chosen.
 */
public class SupportAddBank {
    public static SupportBankCard payCard;

    public String bankId;
    public String bankName;
    public String helpAddress;
    public ArrayList<SignAgreementInfo> showAgreementInfo;
    public List<SupportBankCard> bankCardList;

    /**
     * The next usable card type after the one chosen (in list order, wrapping), or null when there
     * is no other.
     */
    public SupportBankCard getNextCard() {
        if (bankCardList == null || bankCardList.isEmpty()) {
            return null;
        }
        int start = bankCardList.indexOf(payCard);
        for (int i = 1; i <= bankCardList.size(); i++) {
            SupportBankCard card = bankCardList.get((start + i) % bankCardList.size());
            if (card != payCard && !card.maintain) {
                return card;
            }
        }
        return null;
    }
}
