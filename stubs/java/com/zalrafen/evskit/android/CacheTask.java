// Stand-in for the EVS SDK's task that clears the glasses' cache (kind 0 = clear all).
package com.zalrafen.evskit.android;

public final class CacheTask {
    public final CacheManager cache;
    public final int kind;

    public CacheTask(CacheManager cache, int kind) {
        this.cache = cache;
        this.kind = kind;
    }
}
