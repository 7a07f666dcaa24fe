// Stand-in for the EVS SDK's kinds of cached data (CacheType.all = everything).
package com.zalrafen.evskit.android;

public enum CacheType {
    images, fonts, all;
}
