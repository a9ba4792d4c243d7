/*
 * TextView that takes its font from app assets, using regulatfont.ttf by default and bold.ttf when
 * bold style is asked for. Every constructor runs init after the superclass constructor. The
 * style-taking setTypeface override discards the typeface it is given and chooses one by style.
 */
package com.lanridor.yosot.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Calls the one-argument setTypeface, which this class does not override, so regulatfont.ttf
     * is applied directly.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "regulatfont.ttf");
        setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface tf1 = Typeface.createFromAsset(getContext().getAssets(), "regulatfont.ttf");
        Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "bold.ttf");

        // Only an exact BOLD match picks bold.ttf, so ITALIC (2) or BOLD_ITALIC (3) fall back to
        // regulatfont.ttf.
        if (style == Typeface.BOLD) {
            super.setTypeface(tf2);
        } else {
            super.setTypeface(tf1);
        }
    }

}
