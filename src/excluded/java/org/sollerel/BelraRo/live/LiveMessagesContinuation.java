/*
 * Resuming this continuation stores the resumed value in result and calls
 * LiveUiMessagesFragment.searchRecipients again for the saved fragment, passing itself.
 */
package org.sollerel.BelraRo.live;

public final class LiveMessagesContinuation extends coroutines.ContinuationBase {

    Object L$0;
    int label;
    Object result;
    final LiveUiMessagesFragment fragment;

    public LiveMessagesContinuation(LiveUiMessagesFragment fragment, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        result = obj;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so the lower bits of label keep their
        // value.
        label = label | Integer.MIN_VALUE;
        return LiveUiMessagesFragment.searchRecipients(fragment, null, null, this);
    }
}
