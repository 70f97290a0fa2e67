/*
 * Adds nothing, so it behaves exactly like NgWebviewActivity under another class.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

public class NgWebviewActivityEx2 extends NgWebviewActivity {
}
