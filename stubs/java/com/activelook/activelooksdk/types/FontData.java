// Stand-in for the ActiveLook SDK's FontData (not served): a font in the glasses' bitmap font
// format, as BelraRo's font renderers encode it.
package com.activelook.activelooksdk.types;

public final class FontData {
    private final byte[] data;

    public FontData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
