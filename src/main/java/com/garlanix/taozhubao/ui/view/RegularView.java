/*
 * Text view that sets the typeface held by InitApplication in both constructors, so instances made
 * in code and instances inflated from XML layouts both use it.
 */
package com.garlanix.taozhubao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlanix.taozhubao.app.InitApplication;

public class RegularView extends TextView {

    public RegularView(Context context) {
        super(context);
        this.setTypeface(InitApplication.getInstance().getTf());
    }

    public RegularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(InitApplication.getInstance().getTf());
    }

}
