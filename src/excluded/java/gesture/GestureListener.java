/*
 * Turns Android gesture-detector callbacks into shared event constants from GestureEvents and
 * passes them to the dispatcher given at construction. Before it dispatches down, long-press,
 * double-tap and confirmed single-tap events, it copies the triggering MotionEvent into lastEvent,
 * so the latest gesture's position and time can still be read after the callback. The moved flag
 * links the callbacks: a move during a double tap sets it, a long press is dropped while it is
 * set, and the next down clears it.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.internal.mlkit_common.x_2;

import dispatch.EventDispatcher;

import doubletap.DoubleTapEvent;

import gestureevents.GestureEvents;

import handler.GestureHandler;

import longpress.LongPressEvent;

import touchdown.DownEvent;

public final class GestureListener implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	public boolean moved;
	public final EventDispatcher handler;
	public final MotionEventHolder lastEvent = new MotionEventHolder();

    public GestureListener(GestureHandler receiver) {
		this.handler = receiver;
	}

    @Override
	public final boolean onDown(MotionEvent e) {
        moved = false;
		DownEvent event = GestureEvents.DOWN;
        // obtain makes a copy because the framework may recycle the event it passed in once the
        // callback returns.
        lastEvent.event = MotionEvent.obtain(e);
		return handler.dispatch(event);
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
								 float velocityX, float velocityY) {
		return moved && false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		if (moved) return;
		LongPressEvent event = GestureEvents.LONG_PRESS;
		lastEvent.event = MotionEvent.obtain(e);
		handler.dispatch(event);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float distanceX, float distanceY) {
		return moved && false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return moved && false;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		DoubleTapEvent event = GestureEvents.DOUBLE_TAP;
		lastEvent.event = MotionEvent.obtain(e);
		return handler.dispatch(event);
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		moved = e.getActionMasked() == MotionEvent.ACTION_MOVE;
		return moved && false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		x_2 event = GestureEvents.SINGLE_TAP_CONFIRMED;
		lastEvent.event = MotionEvent.obtain(e);
		return handler.dispatch(event);
	}

}
