/*
 * Shows a rendered 252x204 glass-screen bitmap scaled into the view, and lets the user place,
 * select, move and resize widget frames on a 12 by 12 grid over it. Touch events drive a small
 * state machine held in state (none, selecting, selected, dragging). Each transition goes through
 * setState, which notifies onSelectedCall and repaints the overlay. Changes to frames call
 * scheduleRedraw, which launches redrawGlassCoroutine on the IO dispatcher to rebuild the bitmap
 * held by renderer. onDraw only paints that bitmap plus frame outlines, and sets the scale that
 * touch handling uses to convert view pixels to bitmap pixels.
 */
package org.sollerel.BelraRo.activelook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.collections.IntIterator;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig;
import org.sollerel.BelraRo.activelook.glasslib.GlassProcessor;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ScreenMetrics;
import org.sollerel.BelraRo.widget.WidgetType;

// Visual editor for designing and placing widgets on the glass screen.
public final class GlassDesignView extends View implements CoroutineScope {
    /**
     * Taken from MainScope, so launched coroutines default to the main thread; scheduleRedraw
     * overrides the dispatcher with IO.
     */
    public final CoroutineContext coroutineContext;

    /**
     * Current interaction state, whose getSelectedWidget is the selection used by drawing and
     * touch handling; replace it only through setState so the listener and the repaint stay in
     * step.
     */
    public DesignState state;

    /**
     * Frames in z-order: index 0 counts as topmost, since touch handling picks the first hit and
     * addWidget inserts new frames at the front.
     */
    public final ArrayList<GlassWidgetFrame> widgets = new ArrayList<>();

    /**
     * View pixels per bitmap pixel, recomputed on every onDraw; it stays 1 until the first draw,
     * so earlier touches map one to one.
     */
    public float scale;

    /**
     * normalPaint outlines unselected frames, selectedPaint the selected one, dashedPaint the
     * centre circle and handlePaint the corner marks; all stroke widths are multiplied by the
     * screen metrics scale.
     */
    public final Paint normalPaint;
    public final Paint selectedPaint;
    public final Paint dashedPaint;
    public final Paint handlePaint;

    /**
     * Destination of the bitmap in view pixels; left and top stay 0, so the bitmap is anchored
     * top-left and onDraw only updates right and bottom.
     */
    public final RectF bitmapRect = new RectF(0f, 0f, 0f, 0f);

    /**
     * Called from setState on every state change with the newly selected frame, or null when
     * nothing is selected; defaults to a no-op.
     */
    public @NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> onSelectedCall = frame -> kotlin.Unit.INSTANCE;
    /**
     * Called when a quick tap on the selected frame's centre ends, with that frame as argument.
     */
    public @NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> onConfigCall = frame -> kotlin.Unit.INSTANCE;

    public final GlassProcessor processor;

    /**
     * Holds the bitmap that onDraw paints; onDraw draws nothing at all while it returns null.
     */
    public final GlassRenderer renderer;

    public final @Nullable GlassWidgetFrame getSelectedWidget() {
        return state.getSelectedWidget();
    }

    /**
     * Returns the live list, so changes made by callers show on the next draw without going
     * through setState.
     */
    public final @NonNull ArrayList<GlassWidgetFrame> getWidgets() {
        return widgets;
    }

    public final void setOnConfigCall(@NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> onConfigCall) {
        this.onConfigCall = onConfigCall;
    }

    public final void setOnSelectedCall(final @NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> onSelectedCall) {
        this.onSelectedCall = onSelectedCall;
    }

    public final @NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> getOnConfigCall() {
        return onConfigCall;
    }

    public final @NonNull Function1<? super GlassWidgetFrame, kotlin.Unit> getOnSelectedCall() {
        return onSelectedCall;
    }

    @Override
    public @NonNull CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    /**
     * The 252 by 204 bitmap equals 12 cells of 21 pixels by 12 cells of 17 pixels, the cell sizes
     * and 12-cell limit used when dragging. Renderer and processor share the same
     * GlassManager.screenConfig.
     */
    public GlassDesignView(final Context ctx, final AttributeSet atset) {
        super(ctx, atset);
        this.coroutineContext = kotlinx.coroutines.CoroutineScopeKt.MainScope().getCoroutineContext();

        final @NonNull GlassConfig config = GlassManager.screenConfig;
        final Bitmap bitmap = Bitmap.createBitmap(252, 204, Bitmap.Config.RGB_565);
        this.renderer = new GlassRenderer(null, config, bitmap);
        this.processor = new GlassProcessor(renderer, config);
        this.state = NoneState.NONE;

        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(0.5f * AppConfig.screenMetrics().scale);
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(Color.argb(192, 128, 128, 128));

        selectedPaint = new Paint();
        selectedPaint.setColor(Color.argb(255, 64, 64, 255));
        selectedPaint.setStrokeWidth(0.5f * AppConfig.screenMetrics().scale);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setAntiAlias(true);

        dashedPaint = new Paint();
        dashedPaint.setColor(Color.argb(255, 64, 64, 255));
        dashedPaint.setStrokeWidth(0.3f * AppConfig.screenMetrics().scale);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Dashes 10 pixels long separated by gaps of 20.
        dashedPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
        dashedPaint.setAntiAlias(true);

        handlePaint = new Paint();
        handlePaint.setColor(Color.rgb(255, 128, 128));
        handlePaint.setStrokeWidth(1.5f * AppConfig.screenMetrics().scale);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setAntiAlias(true);

        scale = 1f;
    }

    // Selects the widget picked from the overlapping-widgets dialog.
    public static void selectFromList(GlassDesignView view, List<GlassWidgetFrame> clickList, int index) {
        // index must lie within clickList; the frame at that position becomes selected and the
        // selection listener is told.
        view.setState(new SelectedState(clickList.get(index)));
    }

    /**
     * Draws an L-shaped mark cornered at (x, y) with one arm of length dx along x and one of dy
     * along y; negative dx or dy point the arms left or up, which keeps marks at right and bottom
     * corners inside the frame.
     */
    public static void drawCornerMark(Canvas canvas, float x, float y, float dx, float dy, Paint paint) {
        canvas.drawLine(x, y, x + dx, y, paint);
        canvas.drawLine(x, y, x, y + dy, paint);
    }

    private void setState(DesignState state) {
        // The state is assigned before the callback, so a listener that queries getSelectedWidget
        // sees the new selection.
        this.state = state;
        this.onSelectedCall.invoke(state.getSelectedWidget());
        // postInvalidate may be called from any thread; it repaints only the overlay, while the
        // glass bitmap needs scheduleRedraw.
        this.postInvalidate();
    }

    /**
     * Adds a new widget at the first free 3x3 area of the grid, or at (5, 5) if none is free.
     *
     * @param widget The {@link GlassDevice} object representing the widget to be added.
     */
    public final void addWidget(@NonNull final GlassDevice widget) {
        // Scans rows top first and columns left first; start positions 0 to 8 keep a 3-cell frame
        // inside the 12-cell grid. The do-while ends with a position as soon as one row has a free
        // column, or with null after all nine rows.
        IntIterator rows = RangesKt.until(0, 9).iterator();
        Pair position;
        do {
            if (!rows.hasNext()) {
                position = null;
                break;
            }
            int row = rows.nextInt();
            IntIterator columns = RangesKt.until(0, 9).iterator();
            Integer freeColumn = null;
            while (columns.hasNext()) {
                int column = ((Number) columns.next()).intValue();
                boolean free = true;
                // A block is free only if no frame overlaps it on both axes at once; a frame
                // sharing its columns but lying in other rows does not block it.
                for (GlassWidgetFrame frame : this.widgets) {
                    int xEnd = frame.width + frame.originX;
                    int yEnd = frame.originY + frame.height;
                    if (WidgetManager.overlaps(frame.originX, xEnd, column, column + 3)
                            && WidgetManager.overlaps(frame.originY, yEnd, row, row + 3)) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    freeColumn = column;
                    break;
                }
            }
            if (freeColumn != null) {
                position = new Pair(freeColumn.intValue(), row);
            } else {
                position = null;
            }
        } while (position == null);

        if (position == null) {
            // Fallback when every 3x3 block starting in rows and columns 0 to 8 is taken; the new
            // frame then overlaps others.
            position = new Pair(5, 5);
        }

        int x = ((Number) position.getFirst()).intValue();
        int y = ((Number) position.getSecond()).intValue();
        GlassWidgetFrame frame = new GlassWidgetFrame(x, y, 3, 3, widget);
        // Inserting at index 0 makes the new frame the first hit when touched, so it sits above
        // older frames.
        this.widgets.add(0, frame);
        this.setState(new SelectedState(frame));
        this.scheduleRedraw();
    }

    public final void removeSelected() {
        // Does nothing when no frame is selected.
        if (this.state.getSelectedWidget() != null) {
            this.widgets.remove(this.state.getSelectedWidget());
            this.setState(NoneState.NONE);
            this.scheduleRedraw();
        }
    }

    /**
     * Replaces all frames with new ones built from each placed widget's column, row and spans,
     * keeping list order, and clears the selection.
     */
    public final void setWidgets(@NonNull List<? extends PlacedWidget> lst) {
        this.widgets.clear();
        ArrayList<GlassWidgetFrame> frames = new ArrayList<>();
        for (PlacedWidget e : lst) {
            frames.add(new GlassWidgetFrame(e.getColumn(), e.getRow(), e.getColumnSpan(), e.getRowSpan(), e.widget));
        }
        this.widgets.addAll(frames);
        this.setState(NoneState.NONE);
        this.scheduleRedraw();
    }

    /** Redraws the glass preview (after a widget's settings changed). */
    public final void refresh() {
        scheduleRedraw();
    }

    public final void removeSelectedWidget() {
        removeSelected();
    }

    public final void onWidgetsChanged() {
        // Repaints the overlay at once and asks for the glass bitmap to be rebuilt.
        postInvalidate();
        scheduleRedraw();
    }

    public final void scheduleRedraw() {
        // The redraw runs on the IO dispatcher within this view's scope so the UI thread is not
        // blocked; each call launches a separate coroutine.
        kotlinx.coroutines.BuildersKt.launch(this, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, RedrawGlassCoroutineKt.redrawGlassCoroutine(this));
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.renderer.getBitmap();
        if (bitmap == null) {
            return;
        }

        // Fit the glass bitmap into the view keeping its aspect ratio
        float viewSize;
        int bitmapSize;
        // Compares aspect ratios: if the bitmap is no wider than the view, height limits the fit.
        // Example: the 252x204 bitmap (ratio 1.24) in a 1000x600 view (ratio 1.67) gives scale 600
        // / 204 ≈ 2.94 and a 741x600 destination, leaving a strip on the right.
        if ((float) bitmap.getWidth() / bitmap.getHeight() <= (float) getWidth() / getHeight()) {
            viewSize = getHeight();
            bitmapSize = bitmap.getHeight();
        } else {
            viewSize = getWidth();
            bitmapSize = bitmap.getWidth();
        }
        this.scale = viewSize / bitmapSize;
        this.bitmapRect.right = bitmap.getWidth() * this.scale;
        this.bitmapRect.bottom = bitmap.getHeight() * this.scale;
        canvas.drawBitmap(bitmap, null, this.bitmapRect, null);

        float frameScale = this.scale;
        // Unselected frames are drawn first, so the selected outline painted afterwards lies on
        // top of them.
        for (GlassWidgetFrame it : this.widgets) {
            if (!Intrinsics.areEqual(it, this.state.getSelectedWidget())) {
                canvas.drawRect(it.xst() * frameScale, it.yst() * frameScale,
                        (it.getWidth() + it.xst()) * frameScale, (it.getHeight() + it.yst()) * frameScale, this.normalPaint);
            }
        }

        float selScale = this.scale;
        ScreenMetrics metrics = AppConfig.screenMetrics();
        GlassWidgetFrame ww = this.state.getSelectedWidget();
        if (ww != null) {
            float left = ww.xst() * selScale;
            float top = ww.yst() * selScale;
            float right = (ww.getWidth() + ww.xst()) * selScale;
            float bottom = (ww.getHeight() + ww.yst()) * selScale;
            canvas.drawRect(left, top, right, bottom, this.selectedPaint);

            // Corner mark arms are a third of the frame side, capped at 8 times the metrics scale.
            // Example: a frame 185 view pixels wide gives about 62, and with a metrics scale of 3
            // the cap of 24 wins.
            float markW = ww.getWidth() * selScale / 3.0F;
            float maxMark = 8 * metrics.scale;
            if (markW > maxMark) {
                markW = maxMark;
            }
            float markH = ww.getHeight() * selScale / 3.0F;
            if (markH > maxMark) {
                markH = maxMark;
            }

            DesignState current = this.state;
            if (current instanceof DraggingState) {
                // Only the corner being dragged gets a mark
                int corner = ControlPoint.ordinalOf(((DraggingState) current).cp);
                if (corner == 1) {
                    drawCornerMark(canvas, left, top, markW, markH, this.handlePaint);
                } else if (corner == 2) {
                    drawCornerMark(canvas, right, top, -markW, markH, this.handlePaint);
                } else if (corner == 3) {
                    drawCornerMark(canvas, left, bottom, markW, -markH, this.handlePaint);
                } else if (corner == 4) {
                    drawCornerMark(canvas, right, bottom, -markW, -markH, this.handlePaint);
                }
            } else if (current instanceof SelectedState) {
                drawCornerMark(canvas, left, top, markW, markH, this.handlePaint);
                drawCornerMark(canvas, right, top, -markW, markH, this.handlePaint);
                drawCornerMark(canvas, left, bottom, markW, -markH, this.handlePaint);
                drawCornerMark(canvas, right, bottom, -markW, -markH, this.handlePaint);
            }

            float half = 2;
            // Dashed circle at the frame centre with a radius of 10 bitmap pixels converted to
            // view pixels.
            canvas.drawCircle((left + right) / half, (top + bottom) / half, 10 * selScale, this.dashedPaint);
        }
    }

    /**
     * Handles touch events for the GlassDesignView.
     * Manages state transitions and interactions with widgets based on touch events and gestures.
     *
     * @param event The MotionEvent object representing the touch event.
     * @return A boolean value indicating whether the event was handled or not.
     */
    @Override
    public final boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Touch position converted to bitmap pixels and rounded, for hit-testing frames.
        int gx = MathKt.roundToInt(event.getX() / this.scale);
        int gy = MathKt.roundToInt(event.getY() / this.scale);

        // Retrieve the currently selected widget from the state
        GlassWidgetFrame selectedElement = this.state.getSelectedWidget();

        // Create a list to store widgets that contain the touch point
        List<GlassWidgetFrame> touched = new ArrayList<>();
        // Hits keep the order of widgets, so the first entry is the topmost frame under the
        // finger.
        for (GlassWidgetFrame it : this.widgets) {
            if (it.contains(gx, gy)) {
                touched.add(it);
            }
        }

        // A touched selected widget goes to the end of the list
        if (selectedElement != null && selectedElement.contains(gx, gy)) {
            // Moving the selected frame to the end means a tap where it overlaps another frame
            // makes that other frame the candidate; if it is the only hit it stays first.
            Collection<GlassWidgetFrame> selectedOnly = (Collection<GlassWidgetFrame>) CollectionsKt.listOf(selectedElement);
            ArrayList<GlassWidgetFrame> others = new ArrayList<>();
            for (GlassWidgetFrame it : touched) {
                if (!Intrinsics.areEqual(it, selectedElement)) {
                    others.add(it);
                }
            }
            touched = CollectionsKt.plus((Collection<GlassWidgetFrame>) others, (Iterable<GlassWidgetFrame>) selectedOnly);
        }

        // Get the topmost widget in the list (if any)
        GlassWidgetFrame topElement = (GlassWidgetFrame) CollectionsKt.firstOrNull(touched);

        // Depending on the current state, handle the touch event accordingly
        switch (event.getAction()) {
            // DOWN commits nothing: a hit only starts a SelectingState, resolved on UP, or a drag
            // when a control point of the selected frame is hit. DOWN while selecting or dragging
            // is ignored.
            case 0: { // ACTION_DOWN
                DesignState current = this.state;
                if (current instanceof NoneState) {
                    if (topElement != null) {
                        this.setState(new SelectingState(topElement, null));
                    }
                } else if (current instanceof SelectedState) {
                    SelectedState selectedState = (SelectedState) current;
                    GlassWidgetFrame selW = selectedState.selectedWidget;
                    // Unrounded bitmap-pixel position, so control-point distances are not snapped
                    // to whole pixels.
                    float px = event.getX() / this.scale;
                    float py = event.getY() / this.scale;
                    TPoint[] pts = new TPoint[5];
                    // Control point ids: 1 centre, 2 top-left, 3 top-right, 4 bottom-left, 5
                    // bottom-right, all in bitmap pixels.
                    pts[0] = new TPoint(selW.getWidth() / 2 + selW.xst(), selW.getHeight() / 2 + selW.yst(), 1);
                    pts[1] = new TPoint(selW.xst(), selW.yst(), 2);
                    pts[2] = new TPoint(selW.getWidth() + selW.xst(), selW.yst(), 3);
                    pts[3] = new TPoint(selW.xst(), selW.getHeight() + selW.yst(), 4);
                    pts[4] = new TPoint(selW.getWidth() + selW.xst(), selW.getHeight() + selW.yst(), 5);

                    // Find the control point closest to the touch
                    Iterator<TPoint> pointIterator = ((Iterable<TPoint>) CollectionsKt.listOf(pts)).iterator();
                    TPoint closestPoint;
                    if (!pointIterator.hasNext()) {
                        closestPoint = null;
                    } else {
                        closestPoint = pointIterator.next();
                        if (pointIterator.hasNext()) {
                            float dx = px - closestPoint.x;
                            float dy = py - closestPoint.y;
                            float minDist = dy * dy + dx * dx;
                            do {
                                TPoint candidate = pointIterator.next();
                                float cdx = px - candidate.x;
                                float cdy = py - candidate.y;
                                float dist = cdy * cdy + cdx * cdx;
                                if (Float.compare(minDist, dist) > 0) {
                                    closestPoint = candidate;
                                    minDist = dist;
                                }
                            } while (pointIterator.hasNext());
                        }
                    }

                    // The control point counts only within a distance of 21
                    int controlPoint;
                    if (closestPoint != null) {
                        float dx = px - closestPoint.x;
                        float dy = py - closestPoint.y;
                        // 441 is 21 squared, so a point counts within 21 bitmap pixels. Example: a
                        // touch at (30, 40) with top-left at (21, 34) gives 81 + 36 = 117,
                        // choosing control point 2.
                        if (dy * dy + dx * dx < 441.0F) {
                            controlPoint = closestPoint.cp;
                        } else {
                            controlPoint = 0;
                        }
                    } else {
                        controlPoint = 0;
                    }

                    if (controlPoint != 0) {
                        // The start stays in raw view pixels; every move measures the total
                        // pointer travel from it.
                        Pair pair = new Pair(event.getX(), event.getY());
                        long now = System.currentTimeMillis();
                        this.setState(new DraggingState(selectedState.selectedWidget, pair, controlPoint, now));
                    } else if (topElement != null) {
                        this.setState(new SelectingState(topElement, selectedState.selectedWidget));
                    }
                }
                break;
            }
            case 1: { // ACTION_UP
                DesignState current = this.state;
                DesignState none = NoneState.NONE;
                if (current instanceof SelectingState) {
                    SelectingState it = (SelectingState) current;
                    // The selection is confirmed only when the finger lifts over the same topmost
                    // frame it went down on; lifting elsewhere restores the previous selection or
                    // none.
                    if (Intrinsics.areEqual(it.selectedWidget, topElement)) {
                        this.setState(new SelectedState(topElement));
                        if (touched.size() > 1) {
                            // Several widgets overlap here: let the user pick one
                            Context context = this.getContext();
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            String title = this.getContext().getString(R.string.pagesetCustomizePageConfigureWidgetTitle);
                            // Each entry is the localized configure title plus the widget title,
                            // found by class name first in WidgetType, then in
                            // GlassWidgetRegistry, else the widget's toString. Entries follow
                            // touched order, the list handed to the click listener.
                            ArrayList<String> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(touched, 10));
                            for (GlassWidgetFrame pw : touched) {
                                String name = pw.widget.getClass().getName();
                                WidgetType info = WidgetType.findByClassName(name);
                                Integer titleRes;
                                if (info != null) {
                                    titleRes = info.titleRes;
                                } else {
                                    GlassWidgetItem glassInfo = (GlassWidgetItem) GlassWidgetRegistry.widgetsByName.get(name);
                                    if (glassInfo == null) {
                                        titleRes = null;
                                    } else {
                                        titleRes = glassInfo.resTitle;
                                    }
                                }
                                String widgetTitle;
                                if (titleRes != null) {
                                    widgetTitle = this.getContext().getString(titleRes.intValue());
                                } else {
                                    widgetTitle = pw.widget.toString();
                                }
                                items.add(title + ": " + widgetTitle);
                            }
                            builder.setItems(items.toArray(new String[0]), new ClickActionListener(this, 0, touched));
                            builder.show();
                        }
                    } else {
                        GlassWidgetFrame previous = it.previous;
                        this.setState(previous != null ? new SelectedState(previous) : none);
                    }
                } else if (current instanceof DraggingState) {
                    long now = System.currentTimeMillis();
                    DraggingState sw = (DraggingState) current;
                    GlassWidgetFrame frame = sw.selectedWidget;
                    // A quick tap on the center point without moving opens the widget configuration
                    if (sw.cp == 1 && now - sw.startTime < 500L
                            && frame.currentX == frame.originX && frame.currentY == frame.originY
                            && frame.currentWidth == frame.width && frame.currentHeight == frame.height) {
                        frame.resetCurrent();
                        this.onConfigCall.invoke(frame);
                        this.setState(new SelectedState(frame));
                    } else {
                        // resetCurrent runs on both paths before the frame is selected again.
                        frame.resetCurrent();
                        this.setState(new SelectedState(frame));
                    }
                } else {
                    // Any other state on UP resets the selected frame's current values, if there
                    // is one, and settles into SelectedState or none.
                    GlassWidgetFrame selected = current.getSelectedWidget();
                    if (selected != null) {
                        selected.resetCurrent();
                    }
                    GlassWidgetFrame stillSelected = current.getSelectedWidget();
                    this.setState(stillSelected != null ? new SelectedState(stillSelected) : none);
                }
                break;
            }
            case 2: { // ACTION_MOVE
                DesignState current = this.state;
                if (current instanceof DraggingState) {
                    DraggingState sw = (DraggingState) current;
                    int cp = sw.cp;
                    Pair start = sw.start;
                    float startX = ((Number) start.getFirst()).floatValue();
                    float startY = ((Number) start.getSecond()).floatValue();
                    // Grid cells are 21 x 17 pixels of the glass bitmap
                    int dx = MathKt.roundToInt((event.getX() - startX) / (this.scale * 21));
                    int dy = MathKt.roundToInt((event.getY() - startY) / (this.scale * 17));
                    GlassWidgetFrame frame = sw.selectedWidget;
                    // Starts from the current values, not origin: dx is the total travel since
                    // DOWN and origin is overwritten on each accepted move, so building on origin
                    // would add the same shift again on every event.
                    int xStart = frame.currentX;
                    int yStart = frame.currentY;
                    int xEnd = frame.currentWidth + xStart;
                    int yEnd = frame.currentHeight + yStart;
                    int resizeMode = ControlPoint.ordinalOf(cp);
                    // Ordinal 0 shifts the whole frame; 1 to 4 move only the two edges meeting at
                    // top-left, top-right, bottom-left or bottom-right.
                    if (resizeMode == 0) {
                        xStart += dx;
                        xEnd += dx;
                        yStart += dy;
                        yEnd += dy;
                    } else if (resizeMode == 1) {
                        xStart += dx;
                        yStart += dy;
                    } else if (resizeMode == 2) {
                        xEnd += dx;
                        yStart += dy;
                    } else if (resizeMode == 3) {
                        xStart += dx;
                        yEnd += dy;
                    } else if (resizeMode == 4) {
                        xEnd += dx;
                        yEnd += dy;
                    }

                    // The new rectangle is applied only if it stays inside the 12x12 grid, keeps a
                    // positive width and height, and differs from the present origin or size;
                    // otherwise the frame keeps its last accepted geometry, e.g. when a top-left
                    // drag pushes xStart past xEnd.
                    if (xStart >= 0 && yStart >= 0 && xEnd > xStart && yEnd > yStart && xEnd <= 12 && yEnd <= 12
                            && (frame.originX != xStart || frame.originY != yStart
                            || frame.width != xEnd - xStart || frame.height != yEnd - yStart)) {
                        frame.originX = xStart;
                        frame.originY = yStart;
                        frame.width = xEnd - xStart;
                        frame.height = yEnd - yStart;
                        // invalidate repaints the outlines; scheduleRedraw rebuilds the glass
                        // bitmap.
                        this.invalidate();
                        this.scheduleRedraw();
                    }
                }
                break;
            }
        }

        // Returning true for every action, DOWN included, keeps Android delivering the rest of the
        // gesture to this view; actions outside the three cases only cause a repaint.
        this.postInvalidate();
        return true;
    }
}
