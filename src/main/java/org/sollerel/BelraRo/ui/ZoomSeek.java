package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.SeekBarListener;

/**
 * A map zoom limit: a check box (the limit in use, kept in fromUser) and a slider over the map's
 * zoom levels (value = maxValue - progress, so the slider runs from zoomed in to zoomed out).
 */
public class ZoomSeek extends LinearLayout {
    public int value;
    public final int maxValue = geodesy.ChartView.MAX_ZOOM_INDEX;
    public boolean fromUser = true;
    public final CheckBox checkBox;
    public final AppCompatSeekBar seekBar;
    public final TextView label;
    private ValueChangeListener onValueChangeListener;

    public ZoomSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        checkBox = new CheckBox(context);
        label = new TextView(context);
        row.addView(checkBox);
        row.addView(label);
        addView(row);
        seekBar = new AppCompatSeekBar(context);
        // Progress runs backwards, so progress 0 is the highest zoom level (see setZoom).
        seekBar.setMax(maxValue);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, label, 1));
        checkBox.setOnCheckedChangeListener((b, checked) -> {
            // fromUser follows the check box. With it off, the slider is disabled and the label
            // reads off.
            fromUser = checked;
            seekBar.setEnabled(checked);
            updateLabel(label, null);
            // Only a ZoomListener hears the change. Any other ValueChangeListener gets nothing.
            if (onValueChangeListener instanceof ZoomListener) {
                ((ZoomListener) onValueChangeListener).onValueChanged(value, fromUser);
            }
        });
    }

    public final ValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public final void setOnValueChangeListener(ValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    /** Shows zoom level and use without telling the listener. */
    public final void setZoom(int zoom, boolean enabled) {
        ValueChangeListener listener = onValueChangeListener;
        // Cleared so the check box callback below does not report this change. It is restored at
        // the end.
        onValueChangeListener = null;
        value = Math.max(0, Math.min(maxValue, zoom));
        checkBox.setChecked(enabled);
        // Set again here because the check box fires no callback when it is already in this state.
        fromUser = enabled;
        seekBar.setEnabled(enabled);
        // Stored reversed, so zoom 0 puts the thumb at maxValue.
        seekBar.setProgress(maxValue - value);
        updateLabel(label, null);
        onValueChangeListener = listener;
    }

    /** Writes the zoom level (or "off") into view; text, when given, is put before it. */
    public final void updateLabel(TextView view, String text) {
        // With the limit off the text says off, whatever value holds.
        String zoom = fromUser ? getContext().getString(R.string.zoomLevel, value) : getContext().getString(R.string.zoomOff);
        view.setText(text == null ? zoom : text + " " + zoom);
    }
}
