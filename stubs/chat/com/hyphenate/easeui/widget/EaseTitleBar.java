// Stand-in for the Hyphenate chat SDK (EaseUI) class com.hyphenate.easeui.widget.EaseTitleBar.
// Here: a row built in code with a title and an (empty) right-hand area that callers may hide.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EaseTitleBar extends LinearLayout {
    private final TextView titleView;
    private final FrameLayout rightLayout;

    public EaseTitleBar(Context context) {
        super(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightLayout = new FrameLayout(context);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public FrameLayout getRightLayout() {
        return rightLayout;
    }
}
