/*
 * Shows a full-screen, title-less score animation that plays on its own and closes on a timer.
 * newInstance stores score and bonusScore in the arguments, and onCreate reads them back.
 * onCreateView builds the view and posts a chain of Handler tasks: at once the title image pops
 * with myAnimation and the gold frame animation starts; at 1250 ms a non-zero bonusScore swaps the
 * title image and replays the animation; at 2700 ms the dialog dismisses itself and calls
 * okListener. The listener must be set before the 2700 ms task runs, or it is not called.
 */
package com.telrizo.smt.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.LifeUtils;

/**
 * 开奖界面
 *
 */
public class GifDialog extends DialogFragment {
    ImageView title;
    Animation myAnimation;
    ImageView imageView;
    View.OnClickListener okListener;
    int num = 0;
    /**
     * Created along with the fragment on the thread that builds it, so the tasks it posts run on
     * that thread's looper. All three timed tasks share it.
     */
    Handler handler = new Handler();
    /**
     * Placeholder only: onCreateView replaces it with the drawable inflated from gold_anim before
     * start() is called.
     */
    AnimationDrawable anim = new AnimationDrawable();
    private int score;
    private int bonusScore;

    /**
     * Both scores go into the arguments so they survive when the fragment is recreated. A bonusScore
     * of 0 means only one score is shown.
     */
    public static GifDialog newInstance(int score, int bonusScore) {
        GifDialog dialog = new GifDialog();
        Bundle b = new Bundle();
        b.putInt("score", score);
        b.putInt("score2", bonusScore);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the dialog was built through newInstance, so creating it
        // directly makes these reads throw.
        Bundle b = getArguments();
        score = b.getInt("score");
        bonusScore = b.getInt("score2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater
                .inflate(R.layout.dialog_gif, null);
        imageView = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        imageView.setImageResource(R.drawable.gold_anim);
        // The cast needs gold_anim to be an animation-list drawable. Any other drawable type
        // throws ClassCastException here.
        anim = ((AnimationDrawable) imageView.getDrawable());
        // With a second score, the shorter half animation is used, because the title shows score
        // at the start and bonusScore after 1250 ms.
        if (bonusScore != 0) {
            myAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                    R.anim.score_anim_half);
        } else {
            myAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                    R.anim.score_anim);
        }
        // The title image is looked up by name, so a score of 5 resolves to the drawable named
        // score5 in the app's package. Every score that can be shown needs a drawable named this
        // way.
        int scoreImageId = getResources().getIdentifier("score" + score, "drawable",
                getActivity().getPackageName());
        title.setImageDrawable(getResources().getDrawable(
                scoreImageId));
        num = 0;


        imageView.setImageDrawable(anim);
        // Posting defers the animations until the current view creation has finished, so they
        // start on a view that is attached.
        handler.post(new Runnable() {
            @Override
            public void run() {

                title.startAnimation(myAnimation);
                if (bonusScore != 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task can run after the fragment has gone, so it checks
                            // LifeUtils.isAlive first. getResources and getActivity here need an
                            // attached fragment.
                            if (LifeUtils.isAlive(GifDialog.this)) {
                                //这里进行一些UI操作
                                try {
                                    int scoreImageId = getResources().getIdentifier("score" + bonusScore, "drawable",
                                            getActivity().getPackageName());
                                    title.setImageDrawable(getResources().getDrawable(
                                            scoreImageId));


                                    title.startAnimation(myAnimation);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, 1250);
                }
                anim.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is dismissed before the listener runs, so the listener
                            // sees it already closing. If the dialog is no longer showing, neither
                            // dismiss nor the listener is called.
                            if (LifeUtils.isAlive(GifDialog.this) &&
                                    getDialog().isShowing()) {
                                dismiss();
                                if (okListener != null) {
                                    okListener.onClick(imageView);
                                }
                            }
                        } catch (IllegalStateException e) {
                            // dismiss() throws IllegalStateException once the host's state has
                            // been saved. The catch logs it so the timer task does not crash the
                            // app.
                            e.printStackTrace();
                        }
                    }
                }, 2700);


            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        // Window sizing is done here because the dialog's window exists by now and is about to be
        // shown. The transparent background lets the layout's own shape show through.
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;

        // Dialog 宽高充满整个屏幕
        params.height = dm.heightPixels;
        // Width and height both take the display metrics, so the dialog covers the whole screen.
        params.width = dm.widthPixels;
        win.setAttributes(params);
    }

    /**
     * 获取确定按键监听事件
     *
     * @return View.OnClickListener
     */
    public View.OnClickListener getOkListener() {
        return okListener;
    }

    /**
     * 设置确定按钮
     *
     * @param okListener 监听事件
     * @return this
     */
    public GifDialog setOkListener(View.OnClickListener okListener) {
        // Returns this so the call can be chained after newInstance.
        this.okListener = okListener;
        return this;
    }
}
