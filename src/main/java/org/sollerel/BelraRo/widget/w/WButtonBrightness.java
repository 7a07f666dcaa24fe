/*
 * A button widget that steps the screen brightness up or down, the direction chosen by the type
 * setting. It draws an icon that fills the widget. invalidateAll swaps the label for the icon
 * matching the chosen direction. Whether a long or a short click triggers the button depends on a
 * checkbox setting.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public class WButtonBrightness extends BaseWidget implements WidgetUpdateListener {
    public WButtonBrightness(Context ctx) {
        super(ctx, 4, 4);
        // This text label is shown until invalidateAll replaces it with an icon.
        label[0] = getResources().getString(R.string.wButtonBrighnessPlus);
    }

    public final TextFitState iconPaint = new TextFitState();
    public final String[] label = new String[1];

    /**
     * Indexed by the PlusMinusAction ordinal, so the order must match the two type options.
     */
    public static final String[] brightnessIcons = {"🔆", "🔅"};

    public ContactSetting typeSetting;
    public CheckBoxSetting longClickSetting;

    @Override
    public final void onUpdate() {
        final var is_plus = typeSetting.name2 == PlusMinusAction.ACTION_PLUS;
        // The new brightness is applied only when the step reports a change.
        if (MainActivity.stepBrightness(is_plus)) MainActivity.applyBrightness();
    }

    @Override
    public final ArrayList createDefaultSettings() {
        final var def = buildSettings(true, true, 50);
        def.add(null);
        def.add(longClickSetting = new CheckBoxSetting(R.string.widgetSettingsButtonLongClick, 0, "longClick", true));
        def.add(typeSetting = new ContactSetting("type",
                R.string.widgetSettingsButtonType, 0,
                new int[]{
                        R.string.wsButtonBrightnessIncrease,
                        R.string.wsButtonBrightnessDecrease,
                }, PlusMinusAction.ACTION_PLUS));
        // Registering as the listener lets the widget react when the direction setting changes.
        typeSetting.listener = this;
        return def;
    }

    @Override
    public final void invalidateAll() {
        // The label shows the icon for the chosen direction. The array has exactly two entries,
        // one per type option.
        label[0] = brightnessIcons[((PlusMinusAction) typeSetting.name2).ordinal()];

        invalidate();
    }

    @Override
    public final void onFinish() {
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final var w = getWidth();
        final var h = getHeight();

        final var th = h;
        final var tw = w;

        // The label is fitted to the full widget area.
        style.drawTextLines(canvas, 0, 0, tw, th, iconPaint, 0, ColorKind.NORMAL, label);
    }

    @Override
    public InteractionMode getInteractivity() {
        // When checked, the button responds to a long click; otherwise a short click triggers it.
        return longClickSetting.checked ? InteractionMode.INTER_CLICK_LONG : InteractionMode.INTER_CLICK_SHORT;
    }
}
