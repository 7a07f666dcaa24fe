package app.pageedit;

import ba.Unit;
import ia.Function0;

import org.sollerel.BelraRo.ui.pageedit.PageEditActivity;

public final class PageEditRedrawTask implements Function0 {
    public final PageEditActivity activity;

    public PageEditRedrawTask(PageEditActivity pageEditActivity) {
        this.activity = pageEditActivity;
    }

    @Override // ia.Function0
    public final Object invoke() {
        PageEditActivity pageEditActivity = this.activity;
        pageEditActivity.handler.postDelayed(pageEditActivity.refreshTask, 0L);
        return Unit.INSTANCE;
    }
}
