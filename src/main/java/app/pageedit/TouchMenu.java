package app.pageedit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.widget.draw.GaugeRenderer;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.ui.SettingButton;
import org.sollerel.BelraRo.ui.TouchArea;

/**
 * The button bar at the top of the page editor: buttons (icon and label) in rows of rowHeight
 * pixels; a tap on an enabled button tells its listener the button's settingId.
 */
public final class TouchMenu {
    public final ScreenMetrics screen;
    public TouchArea[] buttons = new TouchArea[0];
    public int rowCount = 1;
    public final int rowHeight;
    /** Space below the bar (pixels). */
    public final int offset;
    /** Top of the bar in the view (pixels). */
    public int top = 0;
    public TouchArea pressed;
    public final Paint barPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pressedPaint = new Paint();

    /** @param sizeMm height of a button row in millimetres */
    public TouchMenu(ScreenMetrics screen, int sizeMm) {
        this.screen = screen;
        // At least 1, so the rowHeight * 2 divisor in setButtons is never zero.
        this.rowHeight = Math.max(1, Math.round(sizeMm * screen.sizeScale));
        // Derived once here, so it does not follow later changes.
        this.offset = rowHeight / 4;
        barPaint.setColor(Color.argb(255, 48, 48, 48));
        pressedPaint.setColor(Color.argb(255, 64, 64, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(rowHeight / 4.5f);
    }

    /** Lays the buttons out in as many rows as needed, each button at least two rows high wide. */
    public final void setButtons(TouchArea[] buttons) {
        // Reads top as it is now: set top before calling this, because the buttons do not move
        // later.
        this.buttons = buttons;
        // An empty array still gives one row, so the bar keeps its height.
        int n = Math.max(1, buttons.length);
        // For example, 1080 pixels and rowHeight 120 give 4 per row. Ten buttons then take 3 rows,
        // each button 270 pixels wide.
        int perRow = Math.max(1, Math.min(n, screen.pixelWidth / (rowHeight * 2)));
        rowCount = (n + perRow - 1) / perRow;
        // Integer division: up to perRow - 1 pixels at the right edge belong to no button.
        int width = screen.pixelWidth / perRow;
        for (int i = 0; i < buttons.length; i++) {
            TouchArea b = buttons[i];
            b.left = (i % perRow) * width;
            b.top = top + (i / perRow) * rowHeight;
            b.width = width;
            b.height = rowHeight;
        }
    }

    public final void draw(Canvas canvas, GaugeRenderer renderer, int height, boolean withLabels) {
        canvas.drawRect(0, top, canvas.getWidth(), top + height, barPaint);
        for (TouchArea b : buttons) {
            // A disabled button never shows as pressed, though handleTouch still tracks it.
            if (b == pressed && b.enabled)
                canvas.drawRect(b.left, b.top, b.left + b.width, b.top + b.height, pressedPaint);
            int alpha = b.enabled ? 255 : 80;
            int iconSize = withLabels ? b.height * 3 / 5 : b.height * 4 / 5;
            if (b instanceof SettingButton) {
                SettingButton sb = (SettingButton) b;
                try {
                    Drawable icon = AppConfig.resourcesGetter().getDrawable(sb.groupId, null);
                    int x = b.left + (b.width - iconSize) / 2;
                    int y = b.top + b.height / 10;
                    icon.setBounds(x, y, x + iconSize, y + iconSize);
                    icon.setAlpha(alpha);
                    icon.draw(canvas);
                } catch (Exception e) {
                    // no icon: the label is enough
                }
                if (withLabels && sb.label != null) {
                    textPaint.setAlpha(alpha);
                    // The baseline sits so that descenders end a twentieth of the row height above
                    // the button's bottom.
                    canvas.drawText(sb.label, b.left + b.width / 2f, b.top + b.height - textPaint.descent() - b.height / 20f, textPaint);
                }
            }
        }
    }

    /** Handles a touch on the bar; true when the bar has to be drawn again. */
    public final boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        TouchArea hit = null;
        // When buttons overlap, the last one in the array wins.
        for (TouchArea b : buttons)
            if (b.contains(x, y))
                hit = b;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Sliding the finger moves the highlight; a redraw is needed only when the pressed
                // button changes.
                boolean changed = pressed != hit;
                pressed = hit;
                return changed;
            }
            case MotionEvent.ACTION_UP: {
                TouchArea was = pressed;
                pressed = null;
                // Fires only when the finger lifts on the same button it was on at the last down
                // or move. Sliding off first cancels the tap.
                if (hit != null && hit == was && hit.enabled && hit instanceof SettingButton) {
                    SettingButton sb = (SettingButton) hit;
                    if (sb.listener != null)
                        sb.listener.onIndexSelected(sb.settingId);
                }
                // Redraws whenever something was highlighted, even if no listener ran.
                return was != null;
            }
            // Any other action, such as a cancel, drops the highlight without a tap.
            default: {
                boolean changed = pressed != null;
                pressed = null;
                return changed;
            }
        }
    }
}
