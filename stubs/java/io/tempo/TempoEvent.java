// Stand-in for the Tempo library (io.tempo, not served here): what Tempo reports while it works.
package io.tempo;

public abstract class TempoEvent {
    private TempoEvent() {}

    public static final class Initializing extends TempoEvent {}

    public static final class Initialized extends TempoEvent {}

    public static final class SyncStart extends TempoEvent {}

    public static final class SyncSuccess extends TempoEvent {}

    public static final class SyncFail extends TempoEvent {}

    /** A source is asked. */
    public static final class TSSyncRequest extends TempoEvent {
        public final TimeSource timeSource;

        public TSSyncRequest(TimeSource timeSource) {
            this.timeSource = timeSource;
        }
    }

    /** A source answered with its time. */
    public static final class TSSyncSuccess extends TempoEvent {
        public final TimeSource timeSource;
        public final long time;

        public TSSyncSuccess(TimeSource timeSource, long time) {
            this.timeSource = timeSource;
            this.time = time;
        }
    }

    /** A source did not answer. */
    public static final class TSSyncFailure extends TempoEvent {
        public final TimeSource timeSource;
        public final Throwable error;
        public final String errorMsg;

        public TSSyncFailure(TimeSource timeSource, Throwable error, String errorMsg) {
            this.timeSource = timeSource;
            this.error = error;
            this.errorMsg = errorMsg;
        }
    }
}
