package org.belnofen.widget.provider.view.support;

import androidx.core.content.FileProvider;

/**
 * The widget's own file provider (authority <package>.widget_file_provider): it hands the cached images and GIF
 * frames to the launcher as content URIs.
 */
public class UxFileProvider extends FileProvider {
}
