// Stand-in for the airsaid pickerview library's TimePickerView: a dialog with one wheel (a NumberPicker
// built in code) per field of its Type, starting at setTime's date (else now); "确定" hands the chosen
// date (fields not shown below the minute are zero) to the OnTimeSelectListener.
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /**
     * This stub has only two layouts, each a list of Calendar fields shown left to right. The
     * library's Type has more, such as one with every field from year to minute and one with only
     * hours and minutes.
     */
    public enum Type {
        YEAR_MONTH_DAY(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH),
        MONTH_DAY_HOUR_MIN(Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE);

        final int[] fields;

        Type(int... fields) {
            this.fields = fields;
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final int[] fields;
    private String title;
    private boolean cyclic;
    private Date time;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.fields = type.fields;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTime(Date date) {
        time = date;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Calendar cal = Calendar.getInstance();
        if (time != null) cal.setTime(time);
        final NumberPicker[] wheels = new NumberPicker[fields.length];
        LinearLayout row = new LinearLayout(context);
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                read(cal, wheels);
            }
        };
        for (int i = 0; i < fields.length; i++) {
            final int field = fields[i];
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(field == Calendar.YEAR ? 1900 : cal.getActualMinimum(field));
            wheel.setMaxValue(field == Calendar.YEAR ? 2100 : cal.getActualMaximum(field));
            wheel.setValue(cal.get(field));
            wheel.setWrapSelectorWheel(cyclic);
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (field == Calendar.MONTH ? value + 1 : value) + unit(field);
                }
            });
            wheel.setOnValueChangedListener(dayRange);
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        read(cal, wheels);
                        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                            if (indexOf(field) < 0) cal.set(field, 0);
                        }
                        time = cal.getTime();
                        if (listener != null) listener.onTimeSelect(time);
                    }
                })
                .show();
    }

    // sets the wheels' fields on cal, keeping the day within the chosen month (and the day wheel too)
    private void read(Calendar cal, NumberPicker[] wheels) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != Calendar.DAY_OF_MONTH) cal.set(fields[i], wheels[i].getValue());
        }
        int day = indexOf(Calendar.DAY_OF_MONTH);
        if (day >= 0) {
            wheels[day].setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.DAY_OF_MONTH, wheels[day].getValue());
        }
    }

    private int indexOf(int field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == field) return i;
        }
        return -1;
    }

    private static String unit(int field) {
        switch (field) {
            case Calendar.YEAR: return "年";
            case Calendar.MONTH: return "月";
            case Calendar.DAY_OF_MONTH: return "日";
            case Calendar.HOUR_OF_DAY: return "时";
            default: return "分";
        }
    }
}
