/*
 * Displays progress from 0 to 100 as a bar and a percentage under a title taken from the
 * arguments. Callers can call update at any time: the value is kept in a field and applied once
 * the views exist, because onCreateView calls update with the stored value. It has no buttons, so
 * the caller dismisses it.
 */
package com.telrizo.smt.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

/**
 * 进度框（如软件下载），进度为0-100
 */
public class ProgressDialog extends DialogFragment {

    ProgressBar progressBar;
    TextView percent;
    /**
     * The last value given to update, kept so onCreateView can show it when the views are created.
     */
    int progress;

    /**
     * @param title 标题
     */
    public static ProgressDialog newInstance(String title) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_progress, null);
        ((TextView) rootView.findViewById(R.id.title)).setText(b.getString("title"));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        percent = (TextView) rootView.findViewById(R.id.percent);
        // Applies any progress reported before the view existed, so an early update(30) shows as
        // 30% on first draw.
        update(progress);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 更新进度。show()是异步提交的，界面尚未创建时先记下进度，创建时再显示
     */
    public void update(int progress) {
        this.progress = progress;
        // Before onCreateView the views are null, so the value is only stored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // For example, update(42) sets the bar to 42 and the text to "42%".
            percent.setText(progress + "%");
        }
    }
}
