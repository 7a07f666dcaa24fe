package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class AirwebDatabase extends RoomDatabase {
    public abstract ObstacleDao obstacleDao();

    /** The single thread on which the obstacle database is used. */
    public static final Lazy<ExecutorService> dispatcher = LazyKt.lazy(() -> Executors.newSingleThreadExecutor());

    private static AirwebDatabase instance;

    /** Called by the open helper when the database is opened, as Room's generated code does. */
    public void onOpened(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    /**
     * Built on the first call; synchronized so concurrent first calls share one Room instance.
     */
    public static synchronized AirwebDatabase instance() {
        if (instance == null) {
            instance = Room.databaseBuilder(AppConfig.getContext(), AirwebDatabase.class, "obstacles.db").build();
        }
        return instance;
    }

    /** Runs block on the database thread and returns its result. */
    public static <T> T inMainThread(Function1<? super AirwebDatabase, ? extends T> block) {
        try {
            // Blocks the caller until block finishes. Calling this from inside a block would wait
            // forever, since the executor has only one thread.
            return dispatcher.getValue().submit(() -> block.invoke(instance())).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unchecked exceptions from block propagate unchanged; checked exceptions and errors
            // are wrapped.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
