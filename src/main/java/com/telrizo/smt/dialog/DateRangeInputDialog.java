/*
 * Lets the user pick a start date and an end date through one shared TimePickerView, then passes
 * both to a caller callback when OK is pressed. Optional initial dates arrive through the argument
 * bundle built by newInstance and are shown as yyyy-MM-dd. The field cur records which text field
 * opened the picker, so the single selection listener knows which date to set. The callback
 * returns a message: an empty or null result closes the dialog, and anything else is shown as a
 * toast while the dialog stays open.
 */
package com.telrizo.smt.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.TimePickerView;
import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeInputDialog extends DialogFragment {
    /**
     * Used only to format text for display; the Date objects themselves, not the text, go to the
     * callback.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    TextView title;
    EditText min;
    EditText max;
    View inputlayout;
    OnInputCallback callback;
    TimePickerView datePicker;
    /**
     * 1 means the picker was opened from the min field, 2 from the max field.
     */
    int cur = 1;
    /**
     * minDate and maxDate stay null until given or picked, and are passed to the callback as they
     * are, so the callback must accept null for either bound.
     */
    Date minDate;
    Date maxDate;

    public static DateRangeInputDialog newInstance(String title, Date min, Date max) {
        DateRangeInputDialog instance = new DateRangeInputDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // A null bound is left out of the bundle, so onCreateView can use containsKey to tell that
        // no initial date was given.
        if (min != null) {
            args.putSerializable("min", min);
        }
        if (max != null) {
            args.putSerializable("max", max);
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_range_input, null);
        title = (TextView) view.findViewById(R.id.title);
        min = (EditText) view.findViewById(R.id.min);
        max = (EditText) view.findViewById(R.id.max);
        title.setText(args.getString("title"));
        datePicker = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        datePicker.setTitle("选择预约日期");
        datePicker.setCyclic(true);
        if (!args.containsKey("min")) {
            min.setText("");
        } else if (args.containsKey("min")) {
            minDate = (Date) args.getSerializable("min");
            min.setText(sdf.format(minDate));
        }
        if (!args.containsKey("max")) {
            max.setText("");
        } else if (args.containsKey("max")) {
            maxDate = (Date) args.getSerializable("max");
            max.setText(sdf.format(maxDate));
        }
        min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur = 1;
                // The picker is preset to the field's current date only when there is one;
                // otherwise setTime is not called.
                if (minDate != null) {
                    datePicker.setTime(minDate);
                }
                datePicker.show();
            }
        });
        max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur = 2;
                if (maxDate != null) {
                    datePicker.setTime(maxDate);
                }
                datePicker.show();
            }
        });

        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picker is shared by both fields, so cur, set in the field's click listener,
                // decides which date and which text field this selection updates.
                if (cur == 1) {
                    minDate = date;
                    min.setText(sdf.format(minDate));
                } else if (cur == 2) {
                    maxDate = date;
                    max.setText(sdf.format(maxDate));
                }
            }
        });
        inputlayout = view.findViewById(R.id.inputlayout);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no callback has been set, OK does nothing and the dialog stays open.
                if (callback != null) {
                    String msg = callback.inputContent(minDate, maxDate);
                    if (TextUtils.isEmpty(msg)) {
                        // dismiss is called only while the dialog is still showing, so a repeated
                        // tap after a successful close does not dismiss twice.
                        if (getDialog().isShowing()) {
                            dismiss();
                        }
                    } else {
                        ToastUtil.Toasts(getActivity(), msg);
                    }
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.border_dialog));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is the screen width minus 20dp and the height wraps the content, centred on
        // screen.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * Return null or an empty string to accept the range and close the dialog; return any other
     * text to show it as a toast and keep the dialog open.
     */
    public interface OnInputCallback {
        String inputContent(Date min, Date max);
    }

    public OnInputCallback getCallback() {
        return callback;
    }

    /**
     * Returns this so the call can be chained after newInstance; the callback is a plain field and
     * is not stored in the argument bundle.
     */
    public DateRangeInputDialog setCallback(OnInputCallback callback) {
        this.callback = callback;
        return this;
    }
}
