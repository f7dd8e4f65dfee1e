/*
 * Builds its views in code: a value picker beside a unit picker, above an OK button. showPicker
 * sets the listener and the starting position. Changing the unit rebuilds the value labels and
 * keeps the chosen value where it still fits. OK reports the unit and the raw picker value, not
 * the number its label shows.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks the live wallpaper's change interval: a unit and a value within it.
 */
public class IntervalPickerDialog extends Dialog {

    public interface Listener {
        void onPicked(IntervalType type, int value);
    }

    public final NumberPicker typePicker;
    public final NumberPicker valuePicker;
    public final Button okButton;
    private Listener listener;

    public IntervalPickerDialog(Context context) {
        super(context);
        typePicker = new NumberPicker(context);
        valuePicker = new NumberPicker(context);
        okButton = new Button(context);
        String[] titles = new String[IntervalTypes.ALL.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = context.getString(IntervalTypes.ALL[i].titleRes);
        }
        typePicker.setMinValue(0);
        typePicker.setMaxValue(titles.length - 1);
        typePicker.setDisplayedValues(titles);
        // Passing the current value keeps it across a unit change, clamped to the new unit's
        // maximum. For example, value 40 under Minutes becomes 23 under Hours.
        typePicker.setOnValueChangedListener((picker, oldIndex, newIndex) -> showValues(IntervalTypes.ALL[newIndex], valuePicker.getValue()));
        okButton.setText(R.string.album_btn_ok);
        okButton.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs.
            dismiss();
            if (listener != null) {
                listener.onPicked(IntervalTypes.ALL[typePicker.getValue()], valuePicker.getValue());
            }
        });
        LinearLayout pickers = new LinearLayout(context);
        // Added first, so the value sits left of the unit in the horizontal row.
        pickers.addView(valuePicker);
        pickers.addView(typePicker);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pickers);
        content.addView(okButton);
        setContentView(content);
    }

    /**
     * typeIndex must lie within IntervalTypes.ALL, and value is a picker value from 0 to the
     * unit's maximum, not a stored value.
     */
    public void showPicker(int typeIndex, int value, Listener listener) {
        this.listener = listener;
        typePicker.setValue(typeIndex);
        showValues(IntervalTypes.ALL[typeIndex], value);
        show();
    }

    /** Value labels read offset + value, e.g. 5..60 for seconds. */
    private void showValues(IntervalType type, int value) {
        // One label per picker value from 0 to max. For Seconds, max 55 gives 56 labels reading 5
        // to 60.
        String[] labels = new String[type.getMaxValue() + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(type.getOffset() + i);
        }
        // Displayed values are cleared first, since a shorter array than the old range is refused.
        valuePicker.setDisplayedValues(null);
        valuePicker.setMinValue(0);
        valuePicker.setMaxValue(labels.length - 1);
        valuePicker.setDisplayedValues(labels);
        // Only the top is clamped here, to the unit's maximum.
        valuePicker.setValue(Math.min(value, type.getMaxValue()));
    }
}
