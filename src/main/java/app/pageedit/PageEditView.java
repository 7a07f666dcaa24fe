/*
 * Custom view for editing where widgets sit on a page: it draws a bar of touch rows, then, through
 * a page transform, the page's widgets, grid lines and selection handles, and turns touches into
 * selection, move and resize actions. editState and selectedIndex are the state shared between
 * drawing and touch handling; touch handling asks the activity for mode changes through setMode,
 * and setState stores a mode and redraws. A drag only changes the widget once 500 ms have passed
 * since the touch that picked it, and the touch point is snapped before it is applied.
 */
package app.pageedit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.widget.draw.GaugeRenderer;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.pageedit.PageEditActivity;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;

public final class PageEditView extends View implements View.OnTouchListener {
    public final PageEditActivity activity;
    public final int dimColor;
    public final Paint dimPaint;
    public final Paint dashedPaint;
    /**
     * Current interaction mode; NONE until the first mode change.
     */
    public EditState editState;
    public final Paint gridPaint;
    public final Paint handleFillPaint;
    public final Paint handleStrokePaint;
    /**
     * Time of the touch that selected a widget or picked a handle; dragging and the dim overlay
     * wait 500 ms from it.
     */
    public long lastTouchTime;
    public final Paint outlinePaint;
    public final GaugeRenderer palette;
    public final ScreenMetrics pageConfig;
    /**
     * Row bar drawn above the page; touches inside its rows go to it instead of to the widgets.
     */
    public final TouchMenu renderer;
    /**
     * Index into widgets.widgets of the selected widget, or -1 when none is selected.
     */
    public int selectedIndex;
    public final Paint selectedFillPaint;
    public final WidgetDrawer widgetDrawer;
    public final WidgetPage widgets;
    /**
     * Maps page coordinates to view coordinates for drawing; its inverse maps touches back to page
     * coordinates.
     */
    public final PageTransform transform;

    public PageEditView(PageEditActivity pageEditActivity, WidgetPage widgetPage, ScreenMetrics screenMetrics, TouchMenu pageBar) {
        super(pageEditActivity);
        this.activity = pageEditActivity;
        this.editState = EditState.NONE;
        this.pageConfig = screenMetrics;
        this.widgets = widgetPage;
        this.renderer = pageBar;
        // The transform gets the page's pixel size and the height the bar takes, its row count
        // times row height plus its offset; e.g. 2 rows of 40 plus an offset of 10 gives 90.
        this.transform = new PageTransform(screenMetrics.pixelWidth, screenMetrics.pixelHeight, (pageBar.rowCount * pageBar.rowHeight) + pageBar.offset);
        this.widgetDrawer = new WidgetDrawer(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        this.selectedIndex = -1;
        GaugeRenderer theme = AppConfig.themeFor(null, screenMetrics);
        this.palette = theme;
        // The theme's primary colour is used both for the view background and for the fill behind
        // the selected widget during a drag.
        setBackgroundColor(theme.colorPrimary);
        int argb = Color.argb(255, 64, 64, 255);
        int argb2 = Color.argb(255, 64, 64, 255);
        // Stroke widths are multiples of sizeScale; e.g. scale 2 gives a 1 px outline, a 0.6 px
        // dashed line and a 3 px handle stroke.
        float f = screenMetrics.sizeScale;
        Paint paint = new Paint();
        paint.setColor(argb);
        paint.setStrokeWidth(0.5f * f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.outlinePaint = paint;
        Paint paint2 = new Paint();
        paint2.setColor(argb2);
        paint2.setStrokeWidth(0.3f * f);
        paint2.setStyle(Paint.Style.STROKE);
        // Dashes are 10 px on and 20 px off; this paint draws the circle marking the centre
        // handle.
        paint2.setPathEffect(new DashPathEffect(new float[]{10.0f, 20.0f}, 0.0f));
        paint2.setAntiAlias(true);
        this.dashedPaint = paint2;
        Paint paint3 = new Paint();
        paint3.setColor(theme.getCautionColor());
        paint3.setStyle(Paint.Style.FILL);
        this.handleFillPaint = paint3;
        Paint paint4 = new Paint();
        paint4.setColor(Color.rgb(255, 128, 128));
        paint4.setStrokeWidth((int) (f * 1.5f));
        paint4.setStrokeCap(Paint.Cap.ROUND);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setAntiAlias(true);
        this.handleStrokePaint = paint4;
        Paint paint5 = new Paint();
        paint5.setColor(Color.argb(192, 128, 128, 128));
        paint5.setStrokeWidth(0.5f * f);
        paint5.setStyle(Paint.Style.STROKE);
        paint5.setAntiAlias(true);
        this.dimPaint = paint5;
        Paint paint6 = new Paint();
        paint6.setColor(Color.argb(64, 128, 128, 128));
        // Width 0 makes Android draw the grid as hairlines one pixel wide.
        paint6.setStrokeWidth(0.0f);
        paint6.setStyle(Paint.Style.STROKE);
        this.gridPaint = paint6;
        Paint paint7 = new Paint();
        paint7.setColor(theme.colorPrimary);
        paint7.setStyle(Paint.Style.FILL);
        this.selectedFillPaint = paint7;
        this.dimColor = Color.argb(64, 128, 128, 128);
    }

    /**
     * Draws an L of two lines from (i, i2): one i3 long horizontally and one i4 long vertically;
     * negative lengths point an arm left or up, which is how each corner's arms are turned to run
     * along the widget's edges.
     */
    public static void drawCorner(Canvas canvas, int i, int i2, int i3, int i4, Paint paint) {
        float f = i;
        float f2 = i2;
        canvas.drawLine(f, f2, i + i3, f2, paint);
        canvas.drawLine(f, f2, f, i2 + i4, paint);
    }

    // Returns the nearest handle: 2 = centre, 3..6 = corners TL, TR, BL, BR, 1 = none in reach
    public final int hitTestHandle(BaseWidget baseWidget, int i, int i2) {
        // Squared distances from the touch to the centre and to each corner are compared in turn;
        // the strict > keeps the earlier candidate on a tie, so the centre wins over a corner at
        // equal distance.
        int left = ((baseWidget.getLeft() + baseWidget.getRight()) / 2) - i;
        int top = ((baseWidget.getTop() + baseWidget.getBottom()) / 2) - i2;
        int i3 = (top * top) + (left * left);
        int left2 = baseWidget.getLeft() - i;
        int top2 = baseWidget.getTop() - i2;
        int i4 = (top2 * top2) + (left2 * left2);
        int i5 = 2;
        if (i3 > i4) {
            i3 = i4;
            i5 = 3;
        }
        int right = baseWidget.getRight() - i;
        int top3 = baseWidget.getTop() - i2;
        int i6 = (top3 * top3) + (right * right);
        if (i3 > i6) {
            i5 = 4;
            i3 = i6;
        }
        int left3 = baseWidget.getLeft() - i;
        int bottom = baseWidget.getBottom() - i2;
        int i7 = (bottom * bottom) + (left3 * left3);
        if (i3 > i7) {
            i5 = 5;
            i3 = i7;
        }
        int right2 = baseWidget.getRight() - i;
        int bottom2 = baseWidget.getBottom() - i2;
        int i8 = (bottom2 * bottom2) + (right2 * right2);
        if (i3 > i8) {
            i5 = 6;
            i3 = i8;
        }
        // Reach is 8*sizeScale pixels compared in squared form; with scale 2 a handle is hit when
        // its squared distance is under 256, that is closer than 16 px.
        float scale = this.pageConfig.sizeScale;
        if (i3 < 64.0f * scale * scale) {
            return i5;
        }
        return 1;
    }

    /**
     * Takes page coordinates and scans from the last widget down, so where widgets overlap the one
     * drawn last, on top, is found; edges count as inside, and -1 means no widget contains the
     * point.
     */
    public final int widgetIndexAt(float f, float f2) {
        WidgetPage widgetPage = this.widgets;
        int length = widgetPage.widgets.length;
        for (int i = length - 1; i >= 0; i--) {
            BaseWidget widget = widgetPage.widgets[i];
            if (widget.getLeft() <= f && f <= widget.getRight() && widget.getTop() <= f2 && f2 <= widget.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callers need selectedIndex >= 0; with -1 the array access throws.
     */
    public BaseWidget getSelectedWidget() {
        return this.widgets.widgets[this.selectedIndex];
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        WidgetPage widgetPage = this.widgets;
        ScreenMetrics screenMetrics = this.pageConfig;
        GaugeRenderer gaugeRenderer = this.palette;
        super.onDraw(canvas);
        try {
            TouchMenu pageBar = this.renderer;
            // The bar is drawn before the page transform is applied, so it stays in view
            // coordinates; everything after the concat is in page coordinates.
            pageBar.draw(canvas, gaugeRenderer, pageBar.rowCount * pageBar.rowHeight, true);
            canvas.concat(this.transform.matrix);
            BaseWidget[] baseWidgetArr = widgetPage.widgets;
            BaseWidget[] baseWidgetArr2 = baseWidgetArr;
            int length = baseWidgetArr2.length;
            boolean z = false;
            for (int i = 0; i < length; i++) {
                BaseWidget baseWidget = baseWidgetArr2[i];
                // applyGrid is called on each widget before it is drawn, and the outlines and
                // handles below read the widget's bounds after that call.
                baseWidget.applyGrid();
                // Only the first widget whose isVtmWidget is true is drawn in full; every later
                // one gets drawWidgetPlaceholder instead, and z records that the first has been
                // drawn.
                if (baseWidget.isVtmWidget() && z) {
                    this.widgetDrawer.drawWidgetPlaceholder(canvas, baseWidget);
                } else {
                    z = z || baseWidget.isVtmWidget();
                    this.widgetDrawer.drawWidget(canvas, gaugeRenderer, baseWidget);
                }
            }
            // Besides the mode test, the dim overlay needs a selection and 500 ms since
            // lastTouchTime, so a quick tap on a handle does not shade the page.
            EditState editState = this.editState;
            EditState editState2 = EditState.SELECTED;
            // true while the selected widget is being moved or resized
            boolean z2 = editState != editState2 && editState != EditState.EDIT && this.selectedIndex >= 0 && System.currentTimeMillis() - this.lastTouchTime >= 500;
            Paint paint = this.gridPaint;
            float f = screenMetrics.sizeScale;
            int i3 = 0;
            // Vertical grid lines are drawn for columns 0 to gridWidth inclusive, shifted half a
            // pixel left; e.g. gridWidth 12 gives 13 lines.
            while (true) {
                int i4 = screenMetrics.gridWidth;
                f = screenMetrics.sizeScale;
                if (i3 > i4) {
                    break;
                }
                float scaledX = screenMetrics.toScaledX(i3) - 0.5f;
                canvas.drawLine(scaledX, 0.0f, scaledX, screenMetrics.pixelHeight, paint);
                i3++;
            }
            int i6 = 0;
            // Horizontal lines likewise cover rows 0 to gridHeight inclusive.
            for (int i5 = screenMetrics.gridHeight; i6 <= i5; i5 = screenMetrics.gridHeight) {
                float scaledY = screenMetrics.toScaledY(i6) - 0.5f;
                canvas.drawLine(0.0f, scaledY, screenMetrics.pixelWidth, scaledY, paint);
                i6++;
            }
            BaseWidget[] pageWidgets = baseWidgetArr;
            int length2 = pageWidgets.length;
            // Every widget except the selected one gets a grey outline in dimPaint, which also
            // shows widgets that draw nothing.
            for (int i8 = 0; i8 < length2; i8++) {
                if (i8 != this.selectedIndex) {
                    BaseWidget widget = pageWidgets[i8];
                    canvas.drawRect(widget.getLeft(), widget.getTop(), widget.getRight(), widget.getBottom(), this.dimPaint);
                }
            }
            // During a drag the whole page is shaded, then the selected widget is redrawn on a
            // theme-coloured fill above the shade so it is the only unshaded widget.
            if (z2) {
                BaseWidget selected = pageWidgets[this.selectedIndex];
                canvas.drawColor(this.dimColor);
                canvas.drawRect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom(), this.selectedFillPaint);
                this.widgetDrawer.drawWidget(canvas, gaugeRenderer, selected);
            }
            // With no selection nothing more is drawn.
            if (this.selectedIndex < 0) {
                return;
            }
            BaseWidget selectedWidget = pageWidgets[this.selectedIndex];
            canvas.drawRect(selectedWidget.getLeft(), selectedWidget.getTop(), selectedWidget.getRight(), selectedWidget.getBottom(), this.outlinePaint);
            // The dashed circle marks the centre move handle; its radius 8*sizeScale equals the
            // reach hitTestHandle uses.
            canvas.drawCircle((selectedWidget.getLeft() + selectedWidget.getRight()) / 2.0f, (selectedWidget.getTop() + selectedWidget.getBottom()) / 2.0f, f * 8.0f, this.dashedPaint);
            // In EDIT mode the selection shows its outline and circle but no corner handles.
            if (this.editState == EditState.EDIT) {
                return;
            }
            // Corner arm length is 8*sizeScale capped at a third of the widget's width and height;
            // e.g. scale 2 gives 16 px arms, but a 30 px wide widget gets 10 px horizontal arms.
            float f4 = f * 8.0f;
            int i9 = (int) f4;
            if (i9 > selectedWidget.getWidth() / 3) {
                i9 = selectedWidget.getWidth() / 3;
            }
            int i10 = (int) f4;
            if (i10 > selectedWidget.getHeight() / 3) {
                i10 = selectedWidget.getHeight() / 3;
            }
            Paint paint2 = this.handleStrokePaint;
            // Without an active drag all four corners are drawn.
            if (!z2) {
                drawCorner(canvas, selectedWidget.getLeft(), selectedWidget.getTop(), i9, i10, paint2);
                drawCorner(canvas, selectedWidget.getRight(), selectedWidget.getTop(), -i9, i10, paint2);
                drawCorner(canvas, selectedWidget.getLeft(), selectedWidget.getBottom(), i9, -i10, paint2);
                drawCorner(canvas, selectedWidget.getRight(), selectedWidget.getBottom(), -i9, -i10, paint2);
                return;
            }
            // During a drag only the corner being dragged is drawn; MOVE and NONE match no branch,
            // so no corners appear for them.
            EditState editState3 = this.editState;
            if (editState3 == EditState.RESIZE_TL) {
                drawCorner(canvas, selectedWidget.getLeft(), selectedWidget.getTop(), i9, i10, paint2);
                return;
            }
            if (editState3 == EditState.RESIZE_TR) {
                drawCorner(canvas, selectedWidget.getRight(), selectedWidget.getTop(), -i9, i10, paint2);
                return;
            }
            if (editState3 == EditState.RESIZE_BL) {
                drawCorner(canvas, selectedWidget.getLeft(), selectedWidget.getBottom(), i9, -i10, paint2);
                return;
            }
            if (editState3 == EditState.RESIZE_BR) {
                drawCorner(canvas, selectedWidget.getRight(), selectedWidget.getBottom(), -i9, -i10, paint2);
                return;
            }
        } catch (Exception e) {
            Logger.logErrorException(e);
        }
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        TouchMenu pageBar = this.renderer;
        ScreenMetrics screenMetrics = this.pageConfig;
        PageEditActivity pageEditActivity = this.activity;
        try {
            // map the touch point from view to page coordinates
            float[] point = {event.getX(), event.getY()};
            (this.transform.inverse).mapPoints(point);
            float f = point[0];
            float f2 = point[1];
            // The bar test uses the raw view Y, not the mapped point: touches from the bar's top
            // down to top plus rowCount*rowHeight go to the bar and are consumed even when it does
            // not handle them, and the view only redraws when it does.
            float rawY = event.getY();
            int barTop = pageBar.top;
            if (rawY >= barTop && rawY < pageBar.rowCount * pageBar.rowHeight + barTop) {
                if (pageBar.handleTouch(event)) {
                    invalidate();
                }
                return true;
            }
            EditState editState = this.editState;
            // In EDIT mode a down on a widget selects it at once, starts the hold timer and asks
            // for SELECTED; a down on empty space leaves the selection as it was.
            if (editState == EditState.EDIT) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    int index = widgetIndexAt(f, f2);
                    if (index >= 0) {
                        this.selectedIndex = index;
                        this.lastTouchTime = System.currentTimeMillis();
                        pageEditActivity.setMode(EditState.SELECTED);
                        invalidate();
                    }
                    return true;
                }
                // An up selects whatever lies under the finger, or clears the selection to -1 over
                // empty space; the mode only changes when a widget is hit.
                if (action == MotionEvent.ACTION_UP) {
                    int index = widgetIndexAt(f, f2);
                    this.selectedIndex = index;
                    if (index >= 0) {
                        pageEditActivity.setMode(EditState.SELECTED);
                    }
                    invalidate();
                }
                return true;
            }
            WidgetPage widgetPage = this.widgets;
            // In SELECTED mode the down position picks the next mode from the nearest handle code
            // of hitTestHandle, and missing every handle returns to EDIT; other actions only
            // redraw.
            if (editState == EditState.SELECTED) {
                int action = event.getAction();
                int handle = hitTestHandle(widgetPage.widgets[this.selectedIndex], (int) f, (int) f2);
                if (action == MotionEvent.ACTION_DOWN) {
                    this.lastTouchTime = System.currentTimeMillis();
                    if (handle == 2) {
                        pageEditActivity.setMode(EditState.MOVE);
                    } else if (handle == 3) {
                        pageEditActivity.setMode(EditState.RESIZE_TL);
                    } else if (handle == 4) {
                        pageEditActivity.setMode(EditState.RESIZE_TR);
                    } else if (handle == 5) {
                        pageEditActivity.setMode(EditState.RESIZE_BL);
                    } else if (handle == 6) {
                        pageEditActivity.setMode(EditState.RESIZE_BR);
                    } else {
                        pageEditActivity.setMode(EditState.EDIT);
                    }
                }
                invalidate();
                return true;
            }
            // The remaining modes, MOVE, each resize mode and NONE, act only while a widget is
            // selected.
            if (this.selectedIndex >= 0) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    // Moves within 500 ms of lastTouchTime are ignored, so a tap does not shift
                    // the widget.
                    if (System.currentTimeMillis() - this.lastTouchTime >= 500) {
                        BaseWidget widget = widgetPage.widgets[this.selectedIndex];
                        // snap from the nearer edge of the page
                        int pixelWidth = screenMetrics.pixelWidth;
                        float snappedX;
                        // A point in the far half is mirrored, snapped and mirrored back, so
                        // snapping counts from the right or bottom edge; e.g. width 1000 and x 900
                        // snaps the distance 99 from the last pixel 999.
                        if (f < pixelWidth / 2.0) {
                            snappedX = screenMetrics.snapCoordinate(f);
                        } else {
                            float maxX = pixelWidth - 1;
                            snappedX = maxX - screenMetrics.snapCoordinate(maxX - f);
                        }
                        int x = (int) snappedX;
                        double pointY = f2;
                        int pixelHeight = screenMetrics.pixelHeight;
                        float snappedY;
                        if (pointY < pixelHeight / 2.0) {
                            snappedY = screenMetrics.snapCoordinate(f2);
                        } else {
                            float maxY = pixelHeight - 1;
                            snappedY = maxY - screenMetrics.snapCoordinate(maxY - f2);
                        }
                        int y = (int) snappedY;
                        EditState state = this.editState;
                        if (state == EditState.MOVE) {
                            widget.moveTo(x, y, screenMetrics);
                        } else if (state == EditState.RESIZE_TL) {
                            widget.gridLeft = Math.round(x / screenMetrics.cellWidth);
                            widget.gridTop = Math.round(y / screenMetrics.cellHeight);
                            // Example: with gridRight 5, dragging the top-left corner to column 7
                            // sets gridLeft 7, which is clamped to 4, one cell left of the right
                            // edge.
                            if (widget.gridLeft >= widget.gridRight) {
                                widget.gridLeft = widget.gridRight - 1;
                            }
                            if (widget.gridTop >= widget.gridBottom) {
                                widget.gridTop = widget.gridBottom - 1;
                            }
                            widget.updateBounds(screenMetrics);
                        } else if (state == EditState.RESIZE_TR) {
                            widget.gridRight = Math.round(x / screenMetrics.cellWidth);
                            widget.gridTop = Math.round(y / screenMetrics.cellHeight);
                            if (widget.gridLeft >= widget.gridRight) {
                                widget.gridRight = widget.gridLeft + 1;
                            }
                            if (widget.gridTop >= widget.gridBottom) {
                                widget.gridTop = widget.gridBottom - 1;
                            }
                            widget.updateBounds(screenMetrics);
                        } else if (state == EditState.RESIZE_BL) {
                            widget.gridLeft = Math.round(x / screenMetrics.cellWidth);
                            widget.gridBottom = Math.round(y / screenMetrics.cellHeight);
                            if (widget.gridLeft >= widget.gridRight) {
                                widget.gridLeft = widget.gridRight - 1;
                            }
                            if (widget.gridTop >= widget.gridBottom) {
                                widget.gridBottom = widget.gridTop + 1;
                            }
                            widget.updateBounds(screenMetrics);
                        } else if (state == EditState.RESIZE_BR) {
                            widget.gridRight = Math.round(x / screenMetrics.cellWidth);
                            widget.gridBottom = Math.round(y / screenMetrics.cellHeight);
                            if (widget.gridLeft >= widget.gridRight) {
                                widget.gridRight = widget.gridLeft + 1;
                            }
                            if (widget.gridTop >= widget.gridBottom) {
                                widget.gridBottom = widget.gridTop + 1;
                            }
                            widget.updateBounds(screenMetrics);
                        }
                        widget.applyGrid();
                    }
                } else if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - this.lastTouchTime < 500) {
                    int index = widgetIndexAt(f, f2);
                    if (index == this.selectedIndex) {
                        pageEditActivity.setMode(EditState.SELECTED);
                        pageEditActivity.configureSelectedWidget();
                    } else if (index >= 0) {
                        this.selectedIndex = index;
                        pageEditActivity.setMode(EditState.SELECTED);
                    } else {
                        this.selectedIndex = -1;
                        pageEditActivity.setMode(EditState.EDIT);
                    }
                } else {
                    pageEditActivity.setMode(EditState.SELECTED);
                }
                // The view redraws after every action handled while a widget is selected.
                invalidate();
            }
            // Every touch is reported as consumed, even one that changes nothing or throws.
            return true;
        } catch (Exception e) {
            Logger.logErrorException(e);
            return true;
        }
    }

    /**
     * Redraws only when the mode actually changes, so repeated requests for the same mode cost
     * nothing.
     */
    public void setState(EditState editState) {
        if (this.editState != editState) {
            this.editState = editState;
            invalidate();
        }
    }

    @Override // android.view.View
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // Passes the new width and height to pageConfig on each layout.
        this.pageConfig.updateSize(i3 - i, i4 - i2);
    }
}
