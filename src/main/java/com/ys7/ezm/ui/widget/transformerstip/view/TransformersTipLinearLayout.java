/*
 * A LinearLayout whose background is a PreviewCallbackHandler, built from the layout's own context
 * and XML attributes.
 */
package com.ys7.ezm.ui.widget.transformerstip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pellalio.vcs.PreviewCallbackHandler;

public class TransformersTipLinearLayout extends LinearLayout {
    public TransformersTipLinearLayout(Context context, AttributeSet attrs) {
        // The two-argument form is the one used when inflating from XML, and it delegates with a
        // defStyle of 0.
        this( context, attrs, 0 );
    }

    public TransformersTipLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        PreviewCallbackHandler transformersLayoutParams =
                new PreviewCallbackHandler( context, attrs );
        // The same handler object is attached to this layout and then passed to setBackground, so
        // it must be a Drawable that also keeps a link to the view.
        transformersLayoutParams.attachTo( this );
        setBackground( transformersLayoutParams );
    }
}
