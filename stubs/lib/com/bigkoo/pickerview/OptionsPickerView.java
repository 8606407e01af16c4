// Stand-in for the PickerView library, which is not served: written from how the app calls it.
// A dialog at the bottom of the screen: the app's custom layout (its buttons call returnData and
// dismiss) above up to three NumberPicker wheels, tagged "options1".."options3". The second wheel
// lists options2.get(first choice), the third options3.get(first).get(second); a wheel with
// nothing to list is hidden.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final View customView;
    private final Wheel wheel1;
    private final Wheel wheel2;
    private final Wheel wheel3;

    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private OptionsPickerView(Builder builder) {
        Context context = builder.context;
        listener = builder.listener;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.layoutRes != 0) {
            customView = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(customView);
        } else {
            customView = null;
        }

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = new Wheel(context, "options1");
        wheel2 = new Wheel(context, "options2");
        wheel3 = new Wheel(context, "options3");
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        // The picker always appears in a Dialog in this stub; the PickerView library by default
        // adds its view to the activity's decor view and uses a Dialog only when its dialog mode
        // is turned on.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (customView != null && builder.customListener != null) {
            builder.customListener.customLayout(customView);
        }
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(wheel1, options1);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Tells the listener the wheels' current choices (0 for a hidden wheel). */
    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.choice(), wheel2.choice(), wheel3.choice(), customView);
        }
    }

    private void onWheelChanged(Wheel wheel) {
        if (wheel3 == null) {
            return; // still being built
        }
        int first = wheel1.choice();
        if (wheel == wheel1) {
            fill(wheel2, options2 != null && first < options2.size() ? options2.get(first) : null);
        } else if (wheel == wheel2) {
            List<List<T>> byFirst = options3 != null && first < options3.size() ? options3.get(first) : null;
            int second = wheel2.choice();
            fill(wheel3, byFirst != null && second < byFirst.size() ? byFirst.get(second) : null);
        }
    }

    /** Shows the items on the wheel, first one chosen; hides the wheel when there are none. */
    private void fill(Wheel wheel, List<T> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMaxValue(0);
        } else {
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // Labels come only from String.valueOf here, unlike the PickerView library, which
                // uses getPickerViewText() for items that implement its IPickerViewData interface.
                labels[i] = String.valueOf(items.get(i));
            }
            wheel.setVisibility(View.VISIBLE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(labels.length - 1);
            wheel.setDisplayedValues(labels);
            wheel.setWrapSelectorWheel(false);
        }
        wheel.setValue(0);
    }

    /** A NumberPicker that relinks the following wheels when turned by hand or set in code. */
    private class Wheel extends NumberPicker {
        Wheel(Context context, String tag) {
            super(context);
            setTag(tag);
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(Wheel.this);
                }
            });
        }

        @Override
        public void setValue(int value) {
            super.setValue(value);
            onWheelChanged(this);
        }

        int choice() {
            return getVisibility() == VISIBLE ? getValue() : 0;
        }
    }
}
