/*
 * TextView that always renders with bold.ttf from app assets. Each constructor calls init after
 * the superclass constructor. The style-taking setTypeface override ignores the typeface it is
 * given.
 */
package com.lanridor.yosot.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewBold extends TextView {
    public MyTextViewBold(Context context) {
        super(context);
        init();
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets bold.ttf through the one-argument setTypeface, which this class does not override.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "bold.ttf");
        setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface tf1 = Typeface.createFromAsset(getContext().getAssets(), "bold.ttf");
        Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "bold.ttf");

        // Both branches use bold.ttf, so style NORMAL (0) and BOLD (1) render the same.
        if (style == Typeface.BOLD) {
            super.setTypeface(tf2);
        } else {
            super.setTypeface(tf1);
        }
    }

}
