package com.netease.ntunisdk.ccmomentsdk;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static int app_name = 2131623964;

		public static int unisdk_ccmt_permission_refuse_tip = 2131624615;

		public static int unisdk_ccmt_permission_tips = 2131624616;

		public static int unisdk_ccmt_permission_to_setting_ression = 2131624617;
	}
}
