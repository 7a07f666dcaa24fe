// Stand-ins for the EVS SDK's core (CoreServices.core()): the session with the connected glasses
// (none here), the glasses' cache of images and fonts, and the queue of tasks sent to them.
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class Core {
    public final CacheManager cache = new CacheManager();
    public Object session;
    private final List<Object[]> queue = new ArrayList<>();

    public CacheManager getCache() {
        return cache;
    }

    public Object getSession() {
        return session;
    }

    public synchronized void enqueue(Priority priority, Object task) {
        queue.add(new Object[]{priority, task});
    }

    public synchronized List<Object[]> getQueue() {
        return new ArrayList<>(queue);
    }
}
