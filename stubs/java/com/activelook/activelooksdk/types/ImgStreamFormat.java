// Stand-in for the ActiveLook SDK's image stream formats (not served): the pixel encodings
// BelraRo streams images in.
package com.activelook.activelooksdk.types;

public enum ImgStreamFormat {
    MONO_1BPP,
    MONO_4BPP_HEATSHRINK
}
