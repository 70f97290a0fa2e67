/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.fileprovider;

import androidx.core.content.FileProvider;

public class NgWebviewFileProvider extends FileProvider {
    public NgWebviewFileProvider() {
    }
}
