package com.netease.epay.sdk.base.model;

/**
 * The answer of query_bank_form.htm: the bank's page to bind the card (an HTML form posting to
 * the bank), or for a result query the bound card's quickPayId.
 */
public class QueryBankFormInfo {
    public String bankForm;
    public String quickPayId;
}
