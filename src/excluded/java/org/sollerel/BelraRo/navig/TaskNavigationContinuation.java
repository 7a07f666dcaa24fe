/*
 * Resumable state for the suspending decodeQrBitmap call on TaskImportController: resuming stores
 * the result and re-enters that method with this object as its continuation.
 */
package org.sollerel.BelraRo.navig;

import coroutines.ContinuationBase;
import kotlin.coroutines.Continuation;

public final class TaskNavigationContinuation extends ContinuationBase {
   Object result;
   int label;
   double savedDouble0;
   double savedDouble1;
   final TaskImportController controller;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit flags the re-entry as a resumption, while the lower bits keep the
      // label value.
      this.label |= Integer.MIN_VALUE;
      return this.controller.decodeQrBitmap(null, 0.0D, this);
   }

   public TaskNavigationContinuation(TaskImportController controller, Continuation continuation) {
      super(continuation);
      this.controller = controller;
   }
}
