// Stand-in for the airsaid pickerview library's OptionsPickerView: a dialog with one to three linked
// wheels (NumberPickers built in code) listing the options setPicker gave; "确定" hands the chosen
// positions to the OnOptionsSelectListener.
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }

    private final Context context;
    private String title;
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private boolean linkage;
    private final boolean[] cyclic = new boolean[3];
    private final int[] selected = new int[3];
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null, false);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, boolean linkage) {
        setPicker(options1, options2, null, linkage);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3, boolean linkage) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        this.linkage = linkage;
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final int levels = items3 != null ? 3 : items2 != null ? 2 : 1;
        final NumberPicker[] wheels = new NumberPicker[levels];
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < levels; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(wheels, 0, selected[0]);
        if (levels > 1) {
            fill(wheels, 1, selected[1]);
            // a new choice on a wheel lists the options under it on the next wheels
            wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheels, 1, 0);
                    if (levels > 2) fill(wheels, 2, 0);
                }
            });
        }
        if (levels > 2) {
            fill(wheels, 2, selected[2]);
            wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheels, 2, 0);
                }
            });
        }
        // The library draws its own wheel views in a panel laid over the activity's content. In
        // this stub the wheels are platform NumberPickers in an AlertDialog, so their look, their
        // scrolling and the dialog's buttons follow the platform.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < 3; i++) selected[i] = i < levels ? wheels[i].getValue() : 0;
                        if (listener != null) listener.onOptionsSelect(selected[0], selected[1], selected[2]);
                    }
                })
                .show();
    }

    // the options of wheel `level` under the choices of the wheels before it
    private List<?> options(NumberPicker[] wheels, int level) {
        if (level == 0) return items1;
        int p1 = linkage ? wheels[0].getValue() : 0;
        if (level == 1) return p1 < items2.size() ? items2.get(p1) : Collections.emptyList();
        int p2 = linkage ? wheels[1].getValue() : 0;
        return p1 < items3.size() && p2 < items3.get(p1).size() ? items3.get(p1).get(p2) : Collections.emptyList();
    }

    private void fill(NumberPicker[] wheels, int level, int value) {
        List<?> items = options(wheels, level);
        String[] names = new String[Math.max(items.size(), 1)];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) names[i] = String.valueOf(items.get(i));
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(cyclic[level]);
    }
}
