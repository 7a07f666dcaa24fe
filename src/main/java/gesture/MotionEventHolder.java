package gesture;

import android.view.MotionEvent;

/**
 * Holds the last copied MotionEvent and reads its time and pointer coordinates; event must be set
 * before any getter is called.
 */
public final class MotionEventHolder {

	public MotionEvent event;

	public final long getEventTime() {
		return event.getEventTime();
	}

	public final float getX(int i) {
		return event.getX(i);
	}

	public final float getY(int i) {
		return event.getY(i);
	}
}
