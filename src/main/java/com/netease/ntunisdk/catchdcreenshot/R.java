package com.netease.ntunisdk.catchdcreenshot;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static int unisdk_scr_permission_deny = 2131624610;

		public static int unisdk_scr_permission_deny_dialog_pos_btn = 2131624611;

		public static int unisdk_scr_permission_deny_more = 2131624612;

		public static int unisdk_scr_permission_message = 2131624613;

		public static int unisdk_scr_permission_tips = 2131624614;
	}
}
