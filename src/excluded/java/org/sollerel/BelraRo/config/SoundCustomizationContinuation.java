/*
 * Resume hook for SoundCustomizationActivity's update loop. invokeSuspend keeps the resumed value
 * in result and sets the top bit of label. It then calls invokeSuspend$runUpdateLoop again with
 * the owning activity, passing this object as the continuation.
 */
package org.sollerel.BelraRo.config;

import coroutines.ContinuationBase;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SoundCustomizationContinuation extends ContinuationBase {

   Object L$0;
   int label;
   Object result;
   final SoundCustomizationActivity this$0;


   public SoundCustomizationContinuation(SoundCustomizationActivity activity, Continuation completion) {
      super(completion);
      this.this$0 = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      label |= Integer.MIN_VALUE;
      return SoundCustomizationActivity.invokeSuspend$runUpdateLoop(this.this$0, this);
   }
}
