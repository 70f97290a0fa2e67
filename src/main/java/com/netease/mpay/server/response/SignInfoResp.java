package com.netease.mpay.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay contracts an account has signed; one of them may be selected to pay with.
 */
public class SignInfoResp {
    public List<SignItem> items = new ArrayList<>();

    public static class SignItem {
        public int id;
        public boolean selected;
    }
}
