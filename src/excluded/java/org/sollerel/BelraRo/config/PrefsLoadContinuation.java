/*
 * Resume hook for a suspended call. invokeSuspend stores the value it is resumed with in result
 * and sets the top bit of label. It then re-enters PrefsLoader.access$parseAirspaceFiles on the
 * owning loader, passing null for the two middle arguments and this object as the continuation.
 */
package org.sollerel.BelraRo.config;

import coroutines.ContinuationBase;

import kotlin.coroutines.Continuation;

public final class PrefsLoadContinuation extends ContinuationBase {

   int I$0;
   Object L$0;
   Object L$1;
   Object L$2;
   Object L$3;
   int label;
   Object result;
   final PrefsLoader this$0;


   public PrefsLoadContinuation(PrefsLoader loader, Continuation completion) {
      super(completion);
      this.this$0 = loader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      label |= Integer.MIN_VALUE;
      return PrefsLoader.access$parseAirspaceFiles(this.this$0, null, null, this);
   }
}
