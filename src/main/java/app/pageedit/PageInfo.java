/*
 * Value holder pairing a widget page with an optional bitmap; equality and hash code cover both,
 * so two instances match only when page and bitmap are both equal.
 */
package app.pageedit;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.widget.WidgetPage;

public final class PageInfo {
    public final Bitmap bitmap;
    public final WidgetPage widgetPage;

    public PageInfo(WidgetPage widgetPage, Bitmap bitmap) {
        // widgetPage must be non-null, checked here; bitmap may be null.
        Intrinsics.checkNotNullParameter(widgetPage, "widgetPage");
        this.widgetPage = widgetPage;
        this.bitmap = bitmap;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) obj;
        if (!Intrinsics.areEqual(this.widgetPage, other.widgetPage)) {
            return false;
        }
        return Intrinsics.areEqual(this.bitmap, other.bitmap);
    }

    public int hashCode() {
        // A null bitmap counts as 0; e.g. a page hash of 10 with no bitmap gives 310.
        return (this.bitmap == null ? 0 : this.bitmap.hashCode()) + (this.widgetPage.hashCode() * 31);
    }

    public String toString() {
        return "PageInfo(widgetPage=" + this.widgetPage + ", bitmap=" + this.bitmap + ")";
    }
}
