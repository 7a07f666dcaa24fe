package org.sollerel.BelraRo.rest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The OkHttp clients of the REST calls (one shared connection pool; per-call timeouts). */
public final class HttpClientFactory {
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static OkHttpClient shared;

    private HttpClientFactory() {
    }

    /** The shared client, default timeouts. */
    public static synchronized OkHttpClient getOkHttpClient() {
        // The lock on the class makes every caller get the same client, built on the first call.
        if (shared == null) {
            shared = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return shared;
    }

    /**
     * Returns the shared instance rather than a new client, as createClient() does.
     */
    public static OkHttpClient create() {
        return getOkHttpClient();
    }

    public static OkHttpClient createClient() {
        return getOkHttpClient();
    }

    /** A client sharing the pool, with the given timeout for connect, read and write. */
    public static OkHttpClient createClient(int timeoutSeconds) {
        // newBuilder keeps the shared client's connection pool and dispatcher, and only the three
        // timeouts differ. For example, createClient(60) waits 60 s where the shared client waits
        // DEFAULT_TIMEOUT_SECONDS (30).
        return getOkHttpClient().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }
}
