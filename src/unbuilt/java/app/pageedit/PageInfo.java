package app.pageedit;

import android.graphics.Bitmap;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import org.sollerel.BelraRo.widget.WidgetPage;

public final class PageInfo {
    public final Bitmap bitmap;
    public final WidgetPage widgetPage;

    public PageInfo(WidgetPage widgetPage, Bitmap bitmap) {
        n9_2.i("widgetPage", widgetPage);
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
        if (!n9_2.c(this.widgetPage, other.widgetPage)) {
            return false;
        }
        return n9_2.c(this.bitmap, other.bitmap);
    }

    public int hashCode() {
        return this.bitmap.hashCode() + (this.widgetPage.hashCode() * 31);
    }

    public String toString() {
        return "PageInfo(widgetPage=" + this.widgetPage + ", bitmap=" + this.bitmap + ")";
    }
}
