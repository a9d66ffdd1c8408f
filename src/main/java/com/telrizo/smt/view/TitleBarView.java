/*
 * Custom title bar that inflates a layout holding a left button, a right button, a second right
 * button and a title. Clicks on the left and right buttons go through onClick to a single
 * BtnClickListener. The second right button starts hidden and takes its own click listener
 * instead. Icons passed to setBtnIcon and setBtnRight2 are sized to a square of `size` pixels.
 * Only the AttributeSet constructor calls init, so the child views are looked up only when the bar
 * is built that way.
 */
package com.telrizo.smt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    private TextView btnLeft;
    private TextView btnRight;
    private TextView btnRight2;
    private TextView tvTitle;

    private BtnClickListener listener;
    /**
     * Icon edge length in pixels, converted from 30 dp by DisplayUtils.dip2px in both
     * constructors.
     */
    private int size;

    public TitleBarView(Context context) {
        super(context);
        size = DisplayUtils.dip2px(context, 30);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = DisplayUtils.dip2px(context, 30);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root, so findViewById on this finds the
     * children. The bar must be the click listener for the left and right buttons, or onClick
     * never runs.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.titlebar, this);
        btnLeft = (TextView) findViewById(R.id.btn_titlebar_left);
        btnRight = (TextView) findViewById(R.id.btn_titlebar_right);
        btnRight2 = (TextView) findViewById(R.id.btn_titlebar_right2);
        tvTitle = (TextView) findViewById(R.id.tv_titlebar_name);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight2.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleBarListener(BtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty name clears the text instead of keeping the old text. A null icon or
     * listener leaves the previous one in place, so repeated calls can change only some parts.
     * Visibility is not touched, so showBtnRight2 is still needed to display the button.
     */
    public void setBtnRight2(String name, Drawable iconRight, OnClickListener listener) {
        if (!TextUtils.isEmpty(name)) {
            btnRight2.setText(name);
        } else {
            btnRight2.setText("");
        }
        if (iconRight != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set first to fix the icon at size by size.
            iconRight.setBounds(0, 0, size, size);
            btnRight2.setCompoundDrawables(null, null, iconRight, null);
        }

        if (listener != null) {
            btnRight2.setOnClickListener(listener);
        }
    }

    public void showBtnRight2() {
        btnRight2.setVisibility(View.VISIBLE);
    }

    public void hideBtnRight2() {
        btnRight2.setVisibility(View.GONE);
    }

    public TextView getBtnRight2() {
        return btnRight2;
    }

    @Override
    public void onClick(View v) {
        // Only the left and right buttons are registered with this listener. A click that arrives
        // while no BtnClickListener is set is dropped.
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                if (listener != null) {
                    listener.leftClick();
                }
                break;
            case R.id.btn_titlebar_right:
                if (listener != null) {
                    listener.rightClick();
                }
                break;
            default:
                break;
        }
    }


    /**
     * A null drawable keeps that button's current icon. The left icon is placed on the button's
     * left side and the right icon on its right side.
     */
    public void setBtnIcon(Drawable iconLeft, Drawable iconRight) {
        if (iconLeft != null) {
            iconLeft.setBounds(0, 0, size, size);
            btnLeft.setCompoundDrawables(iconLeft, null, null, null);
        }
        if (iconRight != null) {
            iconRight.setBounds(0, 0, size, size);
            btnRight.setCompoundDrawables(null, null, iconRight, null);
        }
    }

    /**
     * 设置TitleBar按钮的文字
     *
     * @param contentLeft  左边按钮的文字内容
     * @param contentRight 右边按钮的文字内容
     */
    public void setBtnText(String contentLeft, String contentRight) {
        // As in setBtnRight2, a null or empty string clears the button text.
        if (!TextUtils.isEmpty(contentLeft)) {
            btnLeft.setText(contentLeft);
        } else {
            btnLeft.setText("");
        }
        if (!TextUtils.isEmpty(contentRight)) {
            btnRight.setText(contentRight);
        } else {
            btnRight.setText("");
        }
    }

    /**
     * Hidden buttons use GONE rather than INVISIBLE, so they take no space in the RelativeLayout.
     */
    public void setBtnVisable(boolean leftVisable, boolean rightVisable) {
        if (leftVisable) {
            btnLeft.setVisibility(VISIBLE);
        } else {
            btnLeft.setVisibility(GONE);
        }
        if (rightVisable) {
            btnRight.setVisibility(VISIBLE);
        } else {
            btnRight.setVisibility(GONE);
        }
    }

    public void setLeftBtnVisable(boolean flag) {
        if (flag) {
            btnLeft.setVisibility(VISIBLE);
        } else {
            btnLeft.setVisibility(GONE);
        }
    }

    public void setRightBtnVisable(boolean flag) {
        if (flag) {
            btnRight.setVisibility(VISIBLE);
        } else {
            btnRight.setVisibility(GONE);
        }
    }


    /**
     * Receives clicks on the left and right buttons only, not on the second right button.
     */
    public interface BtnClickListener {
        public void leftClick();

        public void rightClick();
    }

    public TextView getBtnRight() {
        return btnRight;
    }

    /**
     * Only the field is replaced. The new TextView is not added to the layout and gets no click
     * listener, but later setBtnText, setBtnIcon and visibility calls act on it instead of the
     * inflated button.
     */
    public void setBtnRight(TextView btnRight) {
        this.btnRight = btnRight;
    }

}
