package com.netease.mpay.server.response.urslogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobiles bound to a passport account.
 */
public class RelatedMobilesResponse {
    public final List<EmailRelatedMobile> mobiles = new ArrayList<>();
}
