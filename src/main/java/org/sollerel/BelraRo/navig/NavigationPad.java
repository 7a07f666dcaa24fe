/*
 * Draws the first four tasks of TaskManager as a two by two grid of icons with labels, and lets a
 * tap pick one. A tap counts only when the finger goes down and up in the same cell. That task
 * then becomes active, its intent, if any, is started, and the hosting NavigationMenu finishes
 * with RESULT_OK. The three index fields hold the hover cell, the pressed cell and the cell now
 * under the finger, and onDraw reads them to highlight cells.
 */
package org.sollerel.BelraRo.navig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import org.sollerel.BelraRo.util.BitmapDraw;
import org.sollerel.BelraRo.util.Logger;

public final class NavigationPad extends View implements View.OnTouchListener {
    public final NavigationMenu menu;

    public final Paint paint = new Paint();
    public final Rect r = new Rect();

    public final int textSize;
    public final int padding;

    /**
     * Cell indices run from 0 to 3, with -1 meaning none.
     */
    public int indHover = -1;
    public int indTouch = -1;
    public int indMove = -1;

    public NavigationPad(NavigationMenu ma) {
        super(ma);
        menu = ma;
        // The label size is 14sp converted to pixels. padding, twice that, is the strip kept free
        // at the bottom of each cell for the label.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        padding = 2 * textSize;
        setOnTouchListener(this);
    }

    /**
     * Redraws only when the hovered cell changes, so hover moves inside one cell cause no redraw.
     */
    private void setHoverIndex(int mIdx) {
        if (indHover != mIdx) {
            indHover = mIdx;
            invalidate();
        }
    }

    /**
     * Sets the pressed cell and the current cell together; passing -1 clears both after a gesture
     * ends.
     */
    private void setTouchIndex(int tIdx) {
        indTouch = tIdx;
        indMove = tIdx;
        invalidate();
    }

    private void setMoveIndex(int mIdx) {
        if (indMove != mIdx) {
            indMove = mIdx;
            invalidate();
        }
    }

    /**
     * Splits the bounds at their midpoints: the right half adds 1 and the bottom half adds 2. With
     * bounds 0..800 by 0..1000, (600, 300) gives 1 and (100, 700) gives 2.
     */
    public int idxFromXY(float x, float y) {
        int vc = (getLeft() + getRight()) / 2;
        int hc = (getTop() + getBottom()) / 2;
        return (x < vc ? 0 : 1) + (y < hc ? 0 : 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        int c = (left + right) / 2;
        int m = (top + bottom) / 2;

        Paint p = this.paint;
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(Color.rgb(40, 40, 40));
        // The half pixel offset centres the one pixel dividers on a pixel column or row so they
        // draw sharp.
        canvas.drawLine(c + 0.5f, top, c + 0.5f, bottom, p);
        canvas.drawLine(left, m + 0.5f, right, m + 0.5f, p);

        MenuItem2[] tasks = TaskManager.tasks;
        MenuItem2 active = TaskManager.active;
        // Assumes TaskManager.tasks holds at least four entries. Cell i is on the left when i is
        // even and on the top when i is below 2.
        for (int i = 0; i < 4; i++) {
            MenuItem2 item = tasks[i];
            int icon = item == active ? item.getSelectedIcon() : item.getIcon();
            int l = this.getLeft();
            int r = this.getRight();
            int t = this.getTop();
            int b = this.getBottom();
            int c_l = (l + r) / 2;
            int m_t = (t + b) / 2;
            boolean isLeft = i % 2 == 0;
            boolean isTop = i / 2 == 0;
            this.r.left = !isLeft ? c_l : l;
            this.r.top = !isTop ? m_t : t;
            this.r.right = isLeft ? c_l : r;
            this.r.bottom = isTop ? m_t : b;

            // The filled highlight shows only while the finger is still over the cell it went down
            // on. It extends 15 pixels past the cell on each side.
            if (i == indTouch && i == indMove) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.argb(160, 160, 210, 255));
                canvas.drawRect(this.r.left - 15, this.r.top - 15, this.r.right + 15, this.r.bottom + 15, p);
            } else if (i == indHover) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(8);
                p.setColor(Color.rgb(160, 210, 255));
                canvas.drawRect(this.r.left, this.r.top, this.r.right, this.r.bottom, p);
            }
            // The icon fills the cell minus the bottom strip. The label baseline sits (padding -
            // textSize)/2 above the cell bottom, for example 21 px up when textSize is 42 and
            // padding is 84.
            BitmapDraw.drawBitmapResource(canvas, icon, this.r.left, this.r.top, this.r.right, this.r.bottom - padding);

            p.setStyle(Paint.Style.FILL);
            p.setColor(item == active ? Color.BLACK : Color.rgb(110, 110, 110));
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(item == active ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
            canvas.drawText(getResources().getString(item.getLabelRes()), (this.r.left + this.r.right) / 2, this.r.bottom - (padding - textSize) / 2, p);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NavigationMenu menu = this.menu;
        try {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
                setHoverIndex(idxFromXY(event.getX(), event.getY()));
            } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                setHoverIndex(-1);
            } else if (action == MotionEvent.ACTION_DOWN) {
                setTouchIndex(idxFromXY(event.getX(), event.getY()));
            } else if (action == MotionEvent.ACTION_MOVE) {
                setMoveIndex(idxFromXY(event.getX(), event.getY()));
            } else if (action == MotionEvent.ACTION_UP) {
                // A release counts as a selection only in the cell where the press began, so
                // dragging off a cell abandons the tap.
                int idx = idxFromXY(event.getX(), event.getY());
                if (idx == indTouch) {
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    MenuItem2 menuItem = TaskManager.tasks[idx];
                    TaskManager.setActive(menuItem);
                    // The intent is built with the menu activity as context. A null intent only
                    // switches the active task.
                    Intent i = menuItem.createIntent(menu);
                    if (i != null) {
                        menu.startActivity(i);
                    }
                    menu.setResult(Activity.RESULT_OK);
                    menu.finish();
                }
                // Cleared after every release, whether or not a task was selected, so the next
                // gesture starts fresh.
                setTouchIndex(-1);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                setTouchIndex(-1);
            }
        } catch (Exception e) {
            Logger.logErrorException(e);
        }
        // Errors above are logged and swallowed. Returning true consumes every event, keeping this
        // view the target for the rest of the gesture.
        return true;
    }
}
