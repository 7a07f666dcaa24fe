/*
 * Callback that asks the page editor to refresh by posting its refreshTask to the activity's
 * handler with no delay, so the refresh runs later on the handler's thread instead of inside the
 * caller.
 */
package app.pageedit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.sollerel.BelraRo.ui.pageedit.PageEditActivity;

public final class PageEditRedrawTask implements Function0 {
    public final PageEditActivity activity;

    public PageEditRedrawTask(PageEditActivity pageEditActivity) {
        this.activity = pageEditActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PageEditActivity pageEditActivity = this.activity;
        pageEditActivity.handler.postDelayed(pageEditActivity.refreshTask, 0L);
        return Unit.INSTANCE;
    }
}
