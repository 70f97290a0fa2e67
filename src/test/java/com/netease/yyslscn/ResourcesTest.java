/*
 * Checks that R constants from several library packages resolve through Robolectric's resources: a
 * fixed string id and its entry name, two app_name strings that must have the same text, and an id
 * entry named none.
 */
package com.netease.yyslscn;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource chain: aapt's table under Robolectric, reached through the numbers the first commit's R files hold. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstCommitRNumbersReachTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0e02a8, com.netease.ntunisdk.ccmomentsdk.R.string.unisdk_ccmt_permission_tips);
        assertEquals("unisdk_ccmt_permission_tips",
                context.getResources().getResourceEntryName(com.netease.ntunisdk.ccmomentsdk.R.string.unisdk_ccmt_permission_tips));
        assertEquals(context.getString(R.string.app_name), context.getString(com.netease.cc.R.string.app_name));
        assertEquals("none", context.getResources().getResourceEntryName(com.netease.aoe.R.id.none));
    }
}
