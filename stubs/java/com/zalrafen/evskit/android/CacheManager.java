// Stand-in for the EVS SDK's manager of what the glasses keep cached.
package com.zalrafen.evskit.android;

public final class CacheManager {
    public final String tag = "EvsCache";

    public String getTag() {
        return tag;
    }
}
