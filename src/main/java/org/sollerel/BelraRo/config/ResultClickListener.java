/*
 * Finishes the ChooseGliderActivity with a result picked by the listener's code: code 0 sets
 * result 1, and every other code sets result 2, e.g. code 5 also gives 2.
 */
package org.sollerel.BelraRo.config;

import android.view.View;

public final class ResultClickListener implements View.OnClickListener {
    public final int result_code;
    public final ChooseGliderActivity activity;

    public ResultClickListener(ChooseGliderActivity activity, int rc) {
        result_code = rc;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        // setResult is called before finish so the result goes out with the closing activity.
        switch (result_code) {
            case 0: {
                int def = ChooseGliderActivity.DEFAULT_INDEX;
                activity.setResult(1);
                activity.finish();
                break;
            }
            default: {
                int def = ChooseGliderActivity.DEFAULT_INDEX;
                activity.setResult(2);
                activity.finish();
                break;
            }
        }
    }
}
