package app.pageedit;

import ac.StringUtils;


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
        return StringUtils.appendWithSuffix(new StringBuilder("IconPage(page="), this.page, ")");
    }
}
