/*
 * Keeps the suspended state of WaypointEditActivity.confirmLeave between resumptions, with two
 * spilled slots for saved locals. invokeSuspend stores the incoming value, sets the top bit of
 * label and re-enters confirmLeave, passing null as its middle argument.
 */
package org.sollerel.BelraRo.navig;

import continuations.ContinuationBase;

import kotlin.coroutines.Continuation;

public final class WaypointEditContinuation2 extends ContinuationBase {
  Object spilled0;
  Object spilled1;
  final WaypointEditActivity activity;
  int label;
  Object result;

  public WaypointEditContinuation2(WaypointEditActivity activity, Continuation completion) {
    super(completion);
    this.activity = activity;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= 0x80000000;
    return WaypointEditActivity.confirmLeave(this.activity, null, this);
  }
}
