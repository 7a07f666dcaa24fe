/*
 * Holds the resume state of a suspended QnhManager.fetchQnh call: the result handed back on
 * resume, the label, and the manager the call runs against.
 */
package org.sollerel.BelraRo.info;

import coroutines.ContinuationBase;

import kotlin.coroutines.Continuation;

// Continuation state of the suspending QnhManager.fetchQnh call
public final class SuspendContinuation extends ContinuationBase {
  Object result;
  int label;
  final QnhManager manager;

  public SuspendContinuation(final QnhManager manager, final Continuation c) {
    super(c);
    this.manager = manager;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // Sets the sign bit of label and keeps its lower bits, then re-enters fetchQnh with this same
    // continuation.
    return QnhManager.fetchQnh(this.manager, this);
  }
}
