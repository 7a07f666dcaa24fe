/*
 * Shows a horizontally scrolling strip of page thumbnails that the user can rearrange, and hands
 * edits off to other activities. The constructor fixes all geometry from the screen metrics:
 * thumbnails 1/2.5 of the view size, a gap of a fifth of a page width, a row of navigation icons
 * below the pages and buttons above them. The pages list holds PageInfo entries (a WidgetPage plus
 * its thumbnail), built by renderPage through one shared offscreen canvas. onTouchEvent turns
 * touches into interaction state (movingIndex, navigationIndex, draggedIndex, dropTarget), draw
 * paints from that state, and a finished gesture replaces the list through setPages and then
 * renumbers the pages with updatePageIndices.
 */
package app.pageedit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.widget.draw.GaugeRenderer;

import org.sollerel.BelraRo.config.DefaultLayouts;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.ClickActionListener;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.CancelListener;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.ui.ChooseWidgetPageActivity;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.ui.WidgetPageView;
import org.sollerel.BelraRo.ui.pageedit.PageEditActivity;
import org.sollerel.BelraRo.ui.pageedit.PageSetActivity;
import org.sollerel.BelraRo.ui.pageedit.PageSetNavigationsActivity;
import org.sollerel.BelraRo.ui.pageedit.PageSetScrollView;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;
import org.sollerel.BelraRo.widget.WidgetPageType;
import org.sollerel.BelraRo.widget.wp.WPCompetition;
import org.sollerel.BelraRo.widget.wp.WPEmpty;
import org.sollerel.BelraRo.widget.wp.WPThermalAssistant;
import org.sollerel.BelraRo.widget.wp.WPXCAssistant;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

/**
 * A view whose minimum width grows with the page count, so it is meant to sit inside the
 * PageSetScrollView it keeps a reference to; several coordinates below add that view's scrollX to
 * turn screen positions into content positions.
 */
public final class PageSetView extends View {
    public static final int NO_INDEX;

    public final PageSetActivity activity;
    public final PageSetScrollView scrollView;
    public final ScreenMetrics grid;
    /**
     * Treated as immutable: every edit builds a new list and passes it to setPages, which also
     * resizes and redraws the view.
     */
    public List pages;
    public final int viewWidth;
    public final int viewHeight;
    public final int pageWidth;
    public final int pageHeight;
    public final int leftOffset;
    public final int pageGap;
    public final int pageTop;
    public final int pageBottom;
    public final int navigationTop;
    public final int buttonTop;
    public final GaugeRenderer theme;
    public final Bitmap offscreenBitmap;
    public final Canvas offscreenCanvas;
    public final Paint backgroundPaint;
    public final Paint selectionPaint;
    public final Paint offscreenClearPaint;
    public final Paint borderPaint;
    public final Paint selectedBorderPaint;
    public final Paint dragPaint;
    public final Paint deleteOverlayPaint;
    public final Paint insertLinePaint;
    public final Paint navigationHighlightPaint;
    public final Paint textPaint;
    public final ArrayList<Bitmap> enabledNavBitmaps;
    public final ArrayList<Bitmap> disabledNavBitmaps;
    public final Bitmap allEnabledBitmap;
    public final Bitmap addBitmap;
    public final Bitmap addDisabledBitmap;
    public final Bitmap trashBitmap;
    public final Bitmap trashDisabledBitmap;
    public final Bitmap copyBitmap;
    public final Bitmap copyDisabledBitmap;
    public final Paint.FontMetrics fontMetrics;
    public final int navigationCount;
    /**
     * Index of the page being dragged, or null when no drag is in progress; it selects the drag
     * branch in both draw and onTouchEvent.
     */
    public Integer draggedIndex;
    public int touchX;
    public int touchY;
    /**
     * Current insert, trash or copy target; null means nothing is highlighted and a release does
     * nothing.
     */
    public DropTarget dropTarget;
    /**
     * Position where a page chosen in ChooseWidgetPageActivity will be inserted; -1 until an
     * insert button is released.
     */
    public int insertIndex;
    /**
     * Page column whose navigation row is pressed, highlighted in draw and opened on release.
     */
    public Integer navigationIndex;
    /**
     * Page whose thumbnail is pressed; it gets the selected border, and releasing on it opens the
     * page editor.
     */
    public Integer movingIndex;
    /**
     * Posted 500 ms after a thumbnail press and removed again when the finger leaves the page or
     * the gesture is cancelled.
     */
    public final DispatchRunnable longPressRunnable;

    static {
        NO_INDEX = 0;
    }

    public PageSetView(PageSetActivity _activity, PageSetScrollView _scrollView, ScreenMetrics _grid) {
        super(_activity);
        this.activity = _activity;
        this.scrollView = _scrollView;
        this.grid = _grid;
        this.pages = CollectionsKt.emptyList();
        this.viewWidth = _grid.pixelWidth;
        this.viewHeight = _grid.pixelHeight;
        // Example with a 1000x500 view: pageWidth 400, pageHeight 200, leftOffset 300, pageGap 80,
        // pageTop 150, pageBottom 350.
        this.pageWidth = (int) (this.viewWidth / 2.5F);
        this.pageHeight = (int) (this.viewHeight / 2.5F);
        // leftOffset centres the first page on screen, and the same margin after the last page
        // lets that one be centred too.
        this.leftOffset = (this.viewWidth - this.pageWidth) / 2;
        this.pageGap = this.pageWidth / 5;
        int spaceAround = this.viewHeight - this.pageHeight;
        this.pageTop = spaceAround / 2;
        this.pageBottom = (this.viewHeight + this.pageHeight) / 2;
        this.theme = AppConfig.themeFor(null, _grid);
        this.offscreenBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        this.offscreenCanvas = new Canvas(this.offscreenBitmap);
        this.backgroundPaint = new Paint();
        this.selectionPaint = new Paint();
        this.offscreenClearPaint = new Paint();
        this.borderPaint = new Paint();
        this.selectedBorderPaint = new Paint();
        this.dragPaint = new Paint();
        this.deleteOverlayPaint = new Paint();
        this.insertLinePaint = new Paint();
        this.navigationHighlightPaint = new Paint();
        this.textPaint = new Paint();
        this.insertIndex = -1;
        DisplayMetrics metrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The average of horizontal and vertical dpi sets the stroke widths, so lines keep a
        // similar physical thickness on different screens.
        float diag = (metrics.xdpi + metrics.ydpi) / 2;
        this.theme.updateSize(this.viewWidth, diag, this.viewHeight);
        float textPointsPerInch = diag / 25.1F;
        this.backgroundPaint.setColor(Color.rgb(16, 32, 48));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.selectionPaint.setColor(this.theme.colorPrimary);
        this.selectionPaint.setAlpha(64);
        this.offscreenClearPaint.setColor(this.theme.colorPrimary);
        this.offscreenClearPaint.setStyle(Paint.Style.FILL);
        this.borderPaint.setColor(Color.argb(192, 128, 128, 128));
        this.borderPaint.setStrokeWidth(0.5F * textPointsPerInch);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.selectedBorderPaint.setColor(Color.argb(255, 64, 64, 255));
        this.selectedBorderPaint.setStrokeWidth(0.5F * textPointsPerInch);
        this.selectedBorderPaint.setStyle(Paint.Style.STROKE);
        this.selectedBorderPaint.setAntiAlias(true);
        this.dragPaint.setColor(this.theme.colorPrimary);
        this.dragPaint.setAlpha(96);
        this.dragPaint.setStyle(Paint.Style.FILL);
        this.deleteOverlayPaint.setColor(Color.argb(64, 255, 0, 0));
        this.deleteOverlayPaint.setStyle(Paint.Style.FILL);
        this.insertLinePaint.setColor(-1);
        this.insertLinePaint.setStrokeWidth(textPointsPerInch * 0.8F);
        this.insertLinePaint.setStyle(Paint.Style.STROKE);
        this.insertLinePaint.setAntiAlias(true);
        this.navigationHighlightPaint.setColor(Color.argb(48, 255, 255, 255));
        this.navigationHighlightPaint.setStyle(Paint.Style.FILL);
        // Size for the add, trash and copy buttons, 75 px in the 400x200 example.
        int ii = (this.pageWidth + this.pageHeight) / 8;
        this.addBitmap = this.loadScaledBitmap(R.drawable.pageset_add, ii);
        this.addDisabledBitmap = this.loadScaledBitmap(R.drawable.pageset_add_disabled, ii);
        this.trashBitmap = this.loadScaledBitmap(R.drawable.pageset_trash, ii);
        this.trashDisabledBitmap = this.loadScaledBitmap(R.drawable.pageset_trash_disabled, ii);
        this.copyBitmap = this.loadScaledBitmap(R.drawable.pageset_copy, ii);
        this.copyDisabledBitmap = this.loadScaledBitmap(R.drawable.pageset_copy_disabled, ii);
        MenuItem2[] navigationIcons = TaskManager.tasks;
        int is = (this.pageWidth + this.pageHeight) / 12;
        // Caps the icon size so that all navigation icons, each given 25% extra room, fit within
        // one page width; with 5 icons and pageWidth 400 that is 40000/625 = 64.
        int maxs = this.pageWidth * 100 / (navigationIcons.length * 125);
        // The icon size is also kept at or below a third of the vertical space around the pages;
        // in the example min(50, 64, 100) = 50, which gives a text size of 40.
        int maxw = Math.min(Math.min(is, maxs), spaceAround / 3);
        this.textPaint.setColor(Color.argb(128, 255, 255, 255));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(maxw * 80 / 100);

        // Widest of all labels drawn with the navigation text paint
        Float[] labelWidths = new Float[2];
        // The enabled label is measured with extra room for the all-enabled icon drawn before it,
        // matching the 120% icon width that drawPageLabel reserves.
        float ee = maxw * 120 / 100;
        labelWidths[0] = this.textPaint.measureText(this.getResources().getString(R.string.pagesetPageEnabled)) + ee;
        labelWidths[1] = this.textPaint.measureText(this.getResources().getString(R.string.pagesetPageDisabled));
        // Only the first four page types are measured, the same four that draw searches when it
        // picks a page title.
        WidgetPageType[] pageTypes = WidgetPageType.ALL;
        ArrayList<Float> titleWidths = new ArrayList<>(4);
        for (int t = 0; t < 4; t++) {
            titleWidths.add(this.textPaint.measureText(AppConfig.getString(pageTypes[t].titleRes)));
        }
        // Copies the two label widths into a larger array and appends the four title widths at
        // positions 2 to 5.
        Float[] result = Arrays.copyOf(labelWidths, titleWidths.size() + 2);
        Iterator<Float> iterator = titleWidths.iterator();
        int pos = 2;
        while (iterator.hasNext()) {
            result[pos] = iterator.next();
            pos++;
        }
        Float widest;
        // The array always has six entries, so the maximum is always found and widest is never
        // null here.
        if (result.length == 0) {
            widest = null;
        } else {
            float max = result[0];
            IntIterator indices = new IntRange(1, result.length - 1).iterator();
            while (indices.hasNext()) {
                max = Math.max(max, result[indices.nextInt()].floatValue());
            }
            widest = max;
        }
        float numm = widest;
        // Shrinks the text in proportion when the widest label is wider than a page: for a widest
        // label of 500 and pageWidth 400, the text size is multiplied by 0.8.
        if (numm > this.pageWidth) {
            this.textPaint.setTextSize(this.textPaint.getTextSize() * this.pageWidth / numm);
        }

        // Taken after the final text size is set; drawPageLabel relies on these metrics to centre
        // text vertically.
        this.fontMetrics = this.textPaint.getFontMetrics();
        ArrayList<Bitmap> enabled = new ArrayList<>(navigationIcons.length);
        for (MenuItem2 item : navigationIcons) {
            enabled.add(this.loadScaledBitmap(item.getPagesetEnabledIcon(), maxw));
        }
        this.enabledNavBitmaps = enabled;
        ArrayList<Bitmap> disabled = new ArrayList<>(navigationIcons.length);
        for (MenuItem2 item : navigationIcons) {
            disabled.add(this.loadScaledBitmap(item.getPagesetDisabledIcon(), maxw));
        }
        this.disabledNavBitmaps = disabled;
        this.allEnabledBitmap = this.loadScaledBitmap(R.drawable.nav_pageset_all_enabled, maxw);
        this.navigationCount = this.enabledNavBitmaps.size();
        // Places the icon row one third of the way down the free space below the pages: (500 - 150
        // - 200 - 50) / 3 + 350 = 383 in the example.
        this.navigationTop = (this.viewHeight - this.pageTop - this.pageHeight - maxw) / 3 + (this.pageTop + this.pageHeight);
        // Centres the middle insert buttons and the trash and copy buttons vertically in the band
        // above the pages.
        this.buttonTop = this.pageTop / 2 - this.addBitmap.getHeight() / 2;
        this.longPressRunnable = new DispatchRunnable(10, this);
    }

    // Removes the page at the given index
    public static void deletePage(PageSetView view, Integer index) {
        // index must lie within the list; the new list skips exactly that one entry, and
        // renumbering afterwards keeps each page's pageIndex equal to its position.
        Collection prefix = (Collection) CollectionsKt.take((Iterable) view.pages, index);
        view.setPages(CollectionsKt.plus(prefix, (Iterable) CollectionsKt.drop((Iterable) view.pages, index.intValue() + 1)));
        view.updatePageIndices();
    }

    /**
     * Left edge of page n in content coordinates; with a stride of 480 and an offset of 300, page
     * 2 starts at 1260.
     */
    public final int getPageLeft(int n) {
        return (this.pageWidth + this.pageGap) * n + this.leftOffset;
    }

    /**
     * Scales to a target width and keeps the aspect ratio; only the width is checked, so a narrow
     * but very tall image is returned at its original size.
     */
    public final Bitmap loadScaledBitmap(int resId, int size) {
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), resId);
        // Images already narrower than the target are never enlarged.
        if (bm.getWidth() < size) {
            return bm;
        } else {
            // Example: a 200x100 image with size 50 becomes 50x25.
            bm = Bitmap.createScaledBitmap(bm, size, bm.getHeight() * size / bm.getWidth(), true);
            return bm;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(0.0F, 0.0F, this.getWidth(), this.getHeight(), this.backgroundPaint);
        ArrayList<Bitmap> enabledIcons = this.enabledNavBitmaps;
        // The first enabled icon's size is used as the size of every navigation icon when the row
        // is laid out.
        int iconWidth = enabledIcons.get(0).getWidth();
        int iconHeight = enabledIcons.get(0).getHeight();
        int count = this.pages.size();

        for (int i1 = 0; i1 < count; i1++) {
            int pageLeft = this.getPageLeft(i1);
            PageInfo pageInfo = (PageInfo) this.pages.get(i1);
            Resources resources = this.getResources();
            WidgetPage widgetPage = pageInfo.widgetPage;
            WidgetPageType[] pageTypes = WidgetPageType.ALL;
            // Falls back to the empty-page title when the page's class matches none of the first
            // four types.
            int titleRes = R.string.wpEmptyTitle;
            for (int t = 0; t < 4; t++) {
                WidgetPageType type = pageTypes[t];
                if (type.widgetClass == widgetPage.getClass()) {
                    titleRes = type.titleRes;
                    break;
                }
            }
            String label = resources.getString(titleRes);
            Integer dragged = this.draggedIndex;
            if (dragged == null || dragged.intValue() != i1) {
                // The title is drawn first and the thumbnail is drawn over it, so the title shows
                // only where the thumbnail does not cover it.
                this.drawPageLabel(canvas, pageLeft, this.pageHeight / 2 + this.pageTop, pageLeft + this.pageWidth - 1, 1, null, label);
                canvas.drawBitmap(pageInfo.bitmap, pageLeft, this.pageTop, null);
            } else {
                float left = pageLeft;
                float top = this.pageTop;
                // The slot of the page being dragged is shown as a translucent filled rectangle,
                // since its thumbnail follows the finger instead.
                canvas.drawRect(left, top, left + this.pageWidth, top + this.pageHeight, this.selectionPaint);
            }

            float left = pageLeft + 0.5F;
            float top = this.pageTop + 0.5F;
            int pageRight = pageLeft + this.pageWidth;
            float right = pageRight - 0.5F;
            float bottom = this.pageTop + this.pageHeight - 0.5F;
            Integer moving = this.movingIndex;
            // The pressed page gets the blue border; every other page gets the grey one.
            Paint border = moving == null || i1 != moving.intValue() ? this.borderPaint : this.selectedBorderPaint;
            canvas.drawRect(left, top, right, bottom, border);

            Integer navIndex = this.navigationIndex;
            int navTop = this.navigationTop;
            // The highlight extends a tenth of a page width beyond the page on three sides and
            // reaches from above the icon row to below it.
            if (navIndex != null && navIndex.intValue() == i1) {
                int margin = this.pageWidth / 10;
                float fm = margin;
                canvas.drawRect(left - fm, navTop + 0.5F - fm, right + fm, navTop + iconHeight + margin - 0.5F, this.navigationHighlightPaint);
            }

            dragged = this.draggedIndex;
            if (dragged == null || dragged.intValue() != i1) {
                // Bit n of navigationMask tells whether navigation item n is enabled for this
                // page.
                int enabledMask = pageInfo.widgetPage.navigationMask;
                if (enabledMask == 0) {
                    String disabledLabel = this.getResources().getString(R.string.pagesetPageDisabled);
                    this.drawPageLabel(canvas, pageLeft, navTop, pageRight - 1, navTop + iconHeight - 1, null, disabledLabel);
                } else {
                    int navCount = this.navigationCount;
                    // All bits for the known navigation items: with 5 items, (1 << 5) - 1 = 31, so
                    // only a mask that includes all five bits shows the single all-enabled label.
                    int allMask = (1 << navCount) - 1;
                    if ((allMask & enabledMask) == allMask) {
                        String enabledLabel = this.getResources().getString(R.string.pagesetPageEnabled);
                        this.drawPageLabel(canvas, pageLeft, navTop, pageRight - 1, navTop + iconHeight - 1, this.allEnabledBitmap, enabledLabel);
                    } else {
                        // Spreads the leftover width over the gaps between icons, but caps each
                        // gap at a quarter of an icon width so that the row stays compact.
                        float spare = this.pageWidth - iconWidth * navCount;
                        float gaps = navCount - 1;
                        float gap = spare / gaps;
                        if (gap > iconWidth / 4) {
                            gap = iconWidth / 4.0F;
                        }
                        // Centres the row in the page: with pageWidth 400, 5 icons of 50 px and
                        // gaps capped at 12.5, spare is 150 and the row starts 50 px inside the
                        // page.
                        int startX = (int) (spare - gaps * gap) / 2 + pageLeft;
                        int bit = 1;
                        for (int n = 0; n < navCount; n++) {
                            // Icons are drawn in the same order as TaskManager.tasks, each in its
                            // enabled or disabled form according to its bit.
                            canvas.drawBitmap(((enabledMask & bit) > 0 ? enabledIcons : this.disabledNavBitmaps).get(n),
                                    (int) ((iconWidth + gap) * n) + startX, navTop, null);
                            bit *= 2;
                        }
                    }
                }
            }
        }

        DropTarget target = this.dropTarget;
        Integer dragFrom = this.draggedIndex;
        int y = this.buttonTop;
        int gap = this.pageGap;
        if (dragFrom != null) {
            // Trash and copy buttons around the visible center while dragging
            int screenCenterX = this.viewWidth / 2 + this.scrollView.getScrollX();
            float width = screenCenterX - this.trashBitmap.getWidth() / 2;
            // The trash button appears only when at least two pages exist, the same condition
            // under which findDropTarget can return the trash target.
            if (this.pages.size() >= 2) {
                canvas.drawBitmap(target instanceof TextPage ? this.trashBitmap : this.trashDisabledBitmap, this.viewWidth / 4.0F + width, y, null);
            }
            canvas.drawBitmap(target instanceof EmptyPage ? this.copyBitmap : this.copyDisabledBitmap, width - this.viewWidth / 4.0F, y, null);
        } else {
            // Insert buttons before, between and after the pages
            Bitmap add = this.addBitmap;
            int addWidth = add.getWidth();
            int addHeight = add.getHeight();
            int halfGap = gap / 2;
            // Left edge of the button centred in the gap before page 1; in the example the button
            // centre is at 740, which is getPageLeft(1) minus half a gap.
            int buttonLeft = this.leftOffset - halfGap - addWidth / 2;
            int size = this.pages.size();
            // Intrinsics.areEqual calls equals, so each button is highlighted when the current
            // target equals an IconPage for its position.
            Bitmap first = Intrinsics.areEqual(target, new IconPage(0)) ? add : this.addDisabledBitmap;
            float firstX = this.leftOffset / 2;
            float halfWidth = addWidth / 2.0F;
            float centerY = this.pageHeight / 2 + this.pageTop - addHeight / 2.0F;
            canvas.drawBitmap(first, firstX - halfWidth, centerY, null);
            // The buttons between pages sit in the band above the pages, at buttonTop.
            for (int i = 1; i < size; i++) {
                canvas.drawBitmap(Intrinsics.areEqual(target, new IconPage(i)) ? add : this.addDisabledBitmap, (float) i * (gap + this.pageWidth) + buttonLeft, y, null);
            }
            Bitmap last = Intrinsics.areEqual(target, new IconPage(size)) ? add : this.addDisabledBitmap;
            // The first and last buttons sit vertically centred beside the pages, in the middle of
            // the left and right margins, instead of above them.
            int lastX = size * this.pageWidth + this.leftOffset * 3 / 2;
            canvas.drawBitmap(last, (size - 1) * gap + lastX - halfWidth, centerY, null);
        }

        if (target instanceof IconPage) {
            // The insert marker is a vertical line through the centre of the gap before the target
            // page, drawn from 10% to 90% of the page height.
            float lineX = this.getPageLeft(((IconPage) target).page) - gap / 2;
            float top = this.pageTop;
            canvas.drawLine(lineX, this.pageHeight / 10.0F + top, lineX, this.pageHeight * 9 / 10.0F + top, this.insertLinePaint);
        }

        if (dragFrom != null) {
            // The dragged thumbnail is centred on the finger and drawn with dragPaint, whose alpha
            // makes it translucent.
            int dragLeft = this.touchX - this.pageWidth / 2;
            int dragTop = this.touchY - this.pageHeight / 2;
            Bitmap dragBitmap = ((PageInfo) this.pages.get(dragFrom)).bitmap;
            float fx = dragLeft;
            float fy = dragTop;
            canvas.drawBitmap(dragBitmap, fx, fy, this.dragPaint);
            canvas.drawRect(fx + 0.5F, fy + 0.5F, dragLeft + this.pageWidth - 0.5F, dragTop + this.pageHeight - 0.5F, this.selectedBorderPaint);
            // A red wash over the dragged thumbnail shows that releasing now targets the trash.
            if (target instanceof TextPage) {
                canvas.drawRect(fx, fy, fx + this.pageWidth, fy + this.pageHeight, this.deleteOverlayPaint);
            }
        }
    }

    /**
     * Draws text centred horizontally between left and right, optionally preceded by a bitmap; the
     * bitmap gets 120% of its width, so a fifth of the icon width separates it from the text.
     */
    public final void drawPageLabel(Canvas canvas, int left, int top, int right, int bottom, Bitmap bitmap, String text) {
        int bitmapWidth = bitmap != null ? bitmap.getWidth() * 120 / 100 : 0;
        Paint paint = this.textPaint;
        // Example: a 400 px span with 200 px of text and a 50 px icon (60 reserved) starts at left
        // + 70.
        int cl = (right - left + 1 - (int) paint.measureText(text) - bitmapWidth) / 2 + left;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cl, top, null);
            cl += bitmapWidth;
        }

        // Uses the ascent and descent from the font metrics to put the middle of the text on the
        // midpoint of top and bottom; ascent is negative, which raises the baseline.
        float sum = bottom + top + 1;
        canvas.drawText(text, cl, (sum - this.fontMetrics.descent - this.fontMetrics.ascent) / 2, paint);
    }

    /**
     * Returns the page whose column contains x, or null for the margins, the gaps between pages
     * and anything past the last page.
     */
    public final Integer findPageIndex(float x) {
        // Example with stride 480 and offset 300: x = 650 gives page 0, while x = 700 is 400 into
        // the stride, which is not less than pageWidth and so counts as the gap.
        int p = (int) ((double) (x - this.leftOffset) / (this.pageWidth + this.pageGap));
        return x >= this.leftOffset && p >= 0 && p < this.pages.size() && (x - this.leftOffset) % (this.pageGap + this.pageWidth) < this.pageWidth ? Integer.valueOf(p) : null;
    }

    /**
     * Used while no drag is active: above the pages it maps x to the nearest gap, and beside the
     * pages it targets only the outer margins.
     */
    public final IconPage findInsertTarget(float dragX, float dragY) {
        if (dragY < this.pageTop) {
            // Shifting x by half a stride makes the area around the gap before page k map to k:
            // the gap centre 740 becomes 980, which falls in page 1.
            Integer insertAt = this.findPageIndex(dragX + (this.pageGap + this.pageWidth) / 2);
            if (insertAt != null) {
                return new IconPage(insertAt.intValue());
            }
        } else {
            // This branch also covers touches below the pages; only the far left margin and the
            // area from getPageLeft(size) on give a target.
            if (dragX < this.leftOffset) {
                return new IconPage(0);
            }
            if (dragX > this.getPageLeft(this.pages.size())) {
                return new IconPage(this.pages.size());
            }
        }
        return null;
    }

    // Where a page dragged from cIndex would land: an insert position, the trash or the copy button
    public final DropTarget findDropTarget(float dragX, float dragY, int cIndex) {
        int y = (int) dragY;
        IconPage target = null;
        if (this.pageTop <= y && y <= this.pageBottom) {
            // Same half-stride shift as in findInsertTarget, so a dragged page targets the gap
            // nearest to the finger.
            Integer index = this.findPageIndex((this.pageGap + this.pageWidth) / 2 + dragX);
            if (index == null) {
                if (dragX <= this.leftOffset) {
                    index = 0;
                } else if (dragX > this.getPageLeft(this.pages.size())) {
                    index = this.pages.size();
                } else {
                    index = null;
                }
            }
            // Dropping at cIndex or cIndex + 1 would leave the order unchanged, so those positions
            // give no target.
            if (index != null && index.intValue() != cIndex && index.intValue() != cIndex + 1) {
                target = new IconPage(index.intValue());
            }
        } else if (dragY < this.pageTop) {
            // The visible screen centre divides the band above the pages: the right half targets
            // the trash and the left half the copy button, while exactly the centre gives neither.
            int dragInsert = this.viewWidth / 2 + this.scrollView.getScrollX();
            if (this.pages.size() >= 2 && dragX > dragInsert) {
                return TextPage.INSTANCE;
            }
            if (dragX < dragInsert) {
                return EmptyPage.INSTANCE;
            }
        }
        return target;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            Integer dragged = this.draggedIndex;
            DropTarget target = this.dropTarget;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    // A press counts as a page press only inside the thumbnail band, between
                    // pageTop and pageTop + pageHeight.
                    this.movingIndex = !(y < this.pageTop) && !(y >= this.pageTop + this.pageHeight) ? this.findPageIndex(x) : null;
                    Integer navIndex = null;
                    float x1 = event.getX();
                    // Any touch from navigationTop downward over a page column selects that page's
                    // navigation row.
                    if (!(event.getY() < this.navigationTop)) {
                        navIndex = this.findPageIndex(x1);
                    }
                    this.navigationIndex = navIndex;
                    if (this.movingIndex != null) {
                        this.touchX = (int) event.getX();
                        this.touchY = (int) event.getY();
                        // The touch point is recorded so that a drag started from this press
                        // begins where the finger is.
                        this.postDelayed(this.longPressRunnable, 500L);
                        this.invalidate();
                        return true;
                    }

                    if (navIndex != null) {
                        this.invalidate();
                        return true;
                    }

                    // Only when neither a page nor a navigation row was hit is the touch tested
                    // against the insert buttons.
                    this.dropTarget = this.findInsertTarget(event.getX(), event.getY());
                    if (this.dropTarget != null) {
                        this.invalidate();
                    }

                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                    if (dragged != null) {
                        this.touchX = (int) event.getX();
                        this.touchY = (int) event.getY();
                        // During a drag each move recomputes the target from the finger position
                        // and redraws the floating thumbnail.
                        this.dropTarget = this.findDropTarget(event.getX(), event.getY(), dragged);
                        this.invalidate();
                        return true;
                    } else if (this.movingIndex != null) {
                        float x = event.getX();
                        float y = event.getY();
                        // The press stays alive while the finger remains over the same page;
                        // leaving it cancels the pending long press and the press.
                        if (Intrinsics.areEqual(!(y < this.pageTop) && !(y >= this.pageTop + this.pageHeight) ? this.findPageIndex(x) : null, this.movingIndex)) {
                            this.touchX = (int) event.getX();
                            this.touchY = (int) event.getY();
                            return true;
                        }
                        this.removeCallbacks(this.longPressRunnable);
                        this.movingIndex = null;
                        this.invalidate();
                        return true;
                    } else if (this.navigationIndex != null) {
                        float x = event.getX();
                        // Leaving the pressed navigation column cancels that press, so the release
                        // opens nothing.
                        if (!Intrinsics.areEqual(event.getY() < this.navigationTop ? null : this.findPageIndex(x), this.navigationIndex)) {
                            this.navigationIndex = null;
                            this.invalidate();
                        }

                        return true;
                    } else {
                        // Moving off the pressed insert button clears the target; nothing in this
                        // gesture sets it again, so returning to the button does not restore it.
                        if (!Intrinsics.areEqual(this.findInsertTarget(event.getX(), event.getY()), this.dropTarget)) {
                            this.dropTarget = null;
                            this.invalidate();
                        }

                        return true;
                    }
                case MotionEvent.ACTION_UP: {
                    PageSetActivity _activity = this.activity;
                    if (dragged != null) {
                        if (target instanceof TextPage) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                            dialog.setTitle(R.string.pagesetConfirmDeletePageTitle);
                            dialog.setMessage(R.string.pagesetConfirmDeletePageMessage);
                            // The delete confirmation receives the dragged index; dropTarget and
                            // draggedIndex are cleared below before the dialog is answered.
                            dialog.setPositiveButton(R.string.dlgDelete, new ClickActionListener(this, 17, dragged));
                            dialog.setNegativeButton(R.string.dlgCancel, new DialogClickHandler(14, this));
                            dialog.setOnCancelListener(new CancelListener(5, this));
                            dialog.show();
                        } else if (target instanceof EmptyPage) {
                            PageInfo draggedPage = (PageInfo) this.pages.get(dragged);
                            FixProcessor fixProcessor = TrackService.fixProcessor;
                            // Duplicates the page by loading it from its own JSON; the load is
                            // given index 0, and updatePageIndices corrects that once the copy is
                            // in the list.
                            WidgetPage newpage = WidgetPage.load(draggedPage.widgetPage.toJson(), 0, fixProcessor, this.grid, this.getContext());
                            // The copy is inserted at the dragged index, so it lands just before
                            // the original page.
                            Collection prefix = (Collection) CollectionsKt.take((Iterable) this.pages, dragged);
                            List copiedPage = CollectionsKt.plus(prefix, (Iterable) CollectionsKt.listOf(this.renderPage(newpage)));
                            this.setPages(CollectionsKt.plus(copiedPage, (Iterable) CollectionsKt.drop((Iterable) this.pages, dragged)));
                            this.updatePageIndices();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
                            dialog.setIcon(android.R.drawable.ic_dialog_info);
                            dialog.setTitle(R.string.pagesetInfoDuplicateTitle);
                            dialog.setMessage(R.string.pagesetInfoDuplicateMessage);
                            dialog.setPositiveButton(R.string.dlgOk, new DialogButtonListener(8));
                            dialog.show();
                        } else if (target instanceof IconPage) {
                            PageInfo draggedPage = (PageInfo) this.pages.get(dragged);
                            // Example: with pages A B C D, dragging A (0) to IconPage(3) removes
                            // A, inserts at 2 and gives B C A D; dragging D (3) to IconPage(1)
                            // inserts at 1 and gives A D B C.
                            Collection removePrefix = (Collection) CollectionsKt.take((Iterable) this.pages, dragged);
                            List remaining = CollectionsKt.plus(removePrefix, (Iterable) CollectionsKt.drop((Iterable) this.pages, dragged.intValue() + 1));
                            // Insert position counted in the list without the dragged page
                            int insertAt;
                            // Positions after the dragged page drop by one once it is removed from
                            // the list.
                            if (((IconPage) target).page < dragged.intValue()) {
                                insertAt = ((IconPage) target).page;
                            } else {
                                insertAt = ((IconPage) target).page - 1;
                            }
                            Collection insertPrefix = (Collection) CollectionsKt.take(remaining, insertAt);
                            List moved = CollectionsKt.plus(insertPrefix, (Iterable) CollectionsKt.listOf(draggedPage));
                            this.setPages(CollectionsKt.plus(moved, (Iterable) CollectionsKt.drop(remaining, insertAt)));
                            this.updatePageIndices();
                        }

                        // Every drag release, whatever its target, ends the drag and sets the
                        // scroll view's interceptTouches back to true.
                        this.dropTarget = null;
                        this.draggedIndex = null;
                        this.scrollView.interceptTouches = true;
                        this.invalidate();
                        return true;
                    }
                    Integer moving = this.movingIndex;
                    if (moving != null) {
                        int pageIndex = moving.intValue();
                        Intent intent = new Intent(_activity, PageEditActivity.class);
                        // The page editor is opened with the page's position in the list under the
                        // key "idx".
                        intent.putExtra("idx", pageIndex);
                        _activity.startActivity(intent);
                        this.movingIndex = null;
                        this.invalidate();
                        return true;
                    }
                    Integer navIndex = this.navigationIndex;
                    if (navIndex != null) {
                        int navigationIndex = navIndex.intValue();
                        Intent intent = new Intent(_activity, PageSetNavigationsActivity.class);
                        intent.putExtra("PageIndex", navigationIndex);
                        // The navigation screen gets the page index and its current mask; its
                        // result comes back with request code 2.
                        intent.putExtra("NavigationFlags", ((PageInfo) this.pages.get(navigationIndex)).widgetPage.navigationMask);
                        _activity.startActivityForResult(intent, 2);
                        this.navigationIndex = null;
                        this.invalidate();
                        return true;
                    }
                    if (target instanceof IconPage) {
                        // The chosen insert position is kept in insertIndex for insertWidgetPage,
                        // which reads it after the page type chooser (request code 1) returns.
                        this.insertIndex = ((IconPage) target).page;
                        _activity.startActivityForResult(new Intent(_activity, ChooseWidgetPageActivity.class), 1);
                        this.dropTarget = null;
                        this.invalidate();
                    }

                    return true;
                }
                default:
                    return true;
                // Cancel clears the press, navigation and target state and the pending long press;
                // draggedIndex is left as it is.
                case MotionEvent.ACTION_CANCEL:
                    this.dropTarget = null;
                    this.navigationIndex = null;
                    this.removeCallbacks(this.longPressRunnable);
                    this.movingIndex = null;
                    this.invalidate();
                    return true;
            }
        } catch (Exception e) {
            // Any exception while handling a touch is logged and the event is still reported as
            // consumed.
            Logger.logErrorException(e);
            return true;
        }
    }

    /**
     * Replaces all pages, first clearing every interaction state so that no old index refers into
     * the new list.
     */
    public final void loadPages(ArrayList list) {
        this.draggedIndex = null;
        this.dropTarget = null;
        this.navigationIndex = null;
        this.movingIndex = null;
        ArrayList<PageInfo> rendered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            rendered.add(this.renderPage((WidgetPage) iterator.next()));
        }

        this.setPages(rendered);
    }

    /**
     * Each call clears and overwrites the shared offscreen bitmap, so pages are rendered one after
     * another and each thumbnail is scaled from it right after drawing.
     */
    public final PageInfo renderPage(WidgetPage page) {
        this.offscreenCanvas.drawRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, this.offscreenClearPaint);
        WidgetPageView pv = new WidgetPageView(this.getContext(), this.grid, page);
        WidgetPage shown = pv.page;
        // Widgets are drawn with this view's theme, which was sized to the full screen in the
        // constructor.
        for (BaseWidget it : shown.widgets) {
            it.applyTheme(this.theme);
        }

        pv.layout(0, 0, this.viewWidth, this.viewHeight);
        pv.draw(this.offscreenCanvas);
        // After drawing, onExit is called on each widget and the child views are removed, since
        // the WidgetPageView is only used for this one render.
        for (BaseWidget it : shown.widgets) {
            it.onExit();
        }

        pv.removeAllViews();
        // Scales the full-screen render down to thumbnail size, 1000x500 to 400x200 in the
        // example.
        Bitmap bitmap = Bitmap.createScaledBitmap(this.offscreenBitmap, this.pageWidth, this.pageHeight, true);
        return new PageInfo(page, bitmap);
    }

    /**
     * Minimum width is n pages plus n - 1 gaps plus both margins; 3 pages in the example need 1200
     * + 160 + 600 = 1960 px.
     */
    public final void setPages(List list) {
        this.pages = list;
        int margins = this.leftOffset * 2;
        int width = list.size() * this.pageWidth + margins;
        this.setMinimumWidth((this.pages.size() - 1) * this.pageGap + width);
        this.invalidate();
    }

    /**
     * Writes each page's list position into its widgetPage.pageIndex; each insert, move, copy and
     * delete calls this after changing the list.
     */
    public final void updatePageIndices() {
        int count = this.pages.size();
        for (int i = 0; i < count; i++) {
            ((PageInfo) this.pages.get(i)).widgetPage.pageIndex = i;
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // insertIndex is saved in instance state, so a position picked before the chooser
            // activity opens is still there if the view is recreated first.
            this.insertIndex = bundle.getInt("i");
            super.onRestoreInstanceState(bundle.getParcelable("s"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Wraps the superclass state under "s" next to insertIndex under "i", the layout
        // onRestoreInstanceState unpacks.
        Bundle bundle = new Bundle();
        bundle.putInt("i", this.insertIndex);
        bundle.putParcelable("s", super.onSaveInstanceState());
        return bundle;
    }

    public final void insertWidgetPage(WidgetPageType wpc) {
        Context context = this.getContext();
        ScreenMetrics grid = this.grid;
        Class widgetClass = wpc.widgetClass;
        // Picks a default layout JSON for the three assistant and competition page classes; any
        // other type gets the raw empty layout resource.
        String layoutJson = widgetClass == WPXCAssistant.class ? DefaultLayouts.xcAssistant(context, grid)
                : widgetClass == WPThermalAssistant.class ? DefaultLayouts.thermalAssistant(context, grid)
                : widgetClass == WPCompetition.class ? DefaultLayouts.competition(context, grid)
                : DefaultLayouts.readRaw(context.getResources(), R.raw.layout_empty);
        int index = this.insertIndex;
        FixProcessor fixProcessor = TrackService.fixProcessor;
        Context pageContext = this.getContext();
        WidgetPage page;
        try {
            // Parses the JSON with Gson and loads the page with insertIndex as its index; a thrown
            // error is logged and leaves page null.
            page = WidgetPage.load(new Gson().fromJson(layoutJson, JsonElement.class), index, fixProcessor, grid, pageContext);
        } catch (Throwable e) {
            Logger.logErrorWithException("WidgetPage.load [from json]", e);
            page = null;
        }

        // Whether loading threw or returned null, an empty page is inserted instead, so the list
        // always gains one entry.
        if (page == null) {
            Logger.logError("Failed loading widget page with default layout!");
            page = new WPEmpty();
        }

        // Inserts the new thumbnail at insertIndex, shifting that page and all later ones one
        // place to the right.
        Collection prefix = (Collection) CollectionsKt.take((Iterable) this.pages, this.insertIndex);
        List newpages = CollectionsKt.plus(prefix, (Iterable) CollectionsKt.listOf(this.renderPage(page)));
        this.setPages(CollectionsKt.plus(newpages, (Iterable) CollectionsKt.drop((Iterable) this.pages, this.insertIndex)));
        // Scrolls so that the new page is centred on screen: for insertIndex 2 in the example, 200
        // + 1260 - 500 = 960.
        int scx = this.pageWidth / 2 + this.getPageLeft(this.insertIndex) - this.viewWidth / 2;
        this.scrollView.smoothScrollTo(scx, 0);
        this.updatePageIndices();
        this.invalidate();
    }
}
