/*
 * Immutable summary of a configuration's version and how many images, layouts, fonts, pages and
 * gauges it holds.
 */
package app.device;

public final class ConfigurationElementsInfo {
    public final long version;
    public final int imageCount;
    public final int layoutCount;
    public final int fontCount;
    public final int pageCount;
    public final int gaugeCount;

    public ConfigurationElementsInfo(final long version, final int imageCount, final int layoutCount, final int fontCount, final int pageCount, final int gaugeCount) {
        this.version = version;
        this.imageCount = imageCount;
        this.layoutCount = layoutCount;
        this.fontCount = fontCount;
        this.pageCount = pageCount;
        this.gaugeCount = gaugeCount;
    }

    @Override
    public final String toString() {
        // The counts are printed with the short labels nbImg, nbLayout, nbFont, nbPage and
        // nbGauge, not the field names.
        return "ConfigurationElementsInfo{" + "version=" + this.version + ", nbImg=" + this.imageCount + ", nbLayout=" + this.layoutCount + ", nbFont=" + this.fontCount + ", nbPage=" + this.pageCount + ", nbGauge=" + this.gaugeCount + '}';
    }
}
