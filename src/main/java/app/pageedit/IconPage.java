/*
 * Drop target identified by a page number; equality, hash code and text form all depend only on
 * that number.
 */
package app.pageedit;


public final class IconPage extends DropTarget {
    public final int page;

    public IconPage(int page) {
        this.page = page;
    }

    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof IconPage) && this.page == ((IconPage) obj).page);
    }

    public int hashCode() {
        return this.page;
    }

    @Override // java.lang.Object
    public String toString() {
        return "IconPage(page=" + this.page + ")";
    }
}
