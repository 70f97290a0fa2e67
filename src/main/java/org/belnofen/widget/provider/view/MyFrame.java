package org.belnofen.widget.provider.view;

import android.content.Context;

import org.belnofen.widget.provider.Provider;

/**
 * Base of the image-like elements (background frame, image, GIF, group box): views without text.
 */
public abstract class MyFrame extends MyView {

    public MyFrame(Context context, Provider provider) {
        super(context, provider);
    }
}
