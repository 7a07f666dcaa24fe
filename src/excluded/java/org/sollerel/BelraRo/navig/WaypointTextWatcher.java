/*
 * Watches a text field in WaypointEditActivity. Any edit drops the activity's stored coord and
 * refreshes its altitude hint, so a coordinate taken earlier is not kept once the text has
 * changed. The before and after callbacks only reject a null argument.
 */
package org.sollerel.BelraRo.navig;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.internal.Intrinsics;

public final class WaypointTextWatcher implements TextWatcher {
  public final WaypointEditActivity activity;

  public WaypointTextWatcher(WaypointEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    Intrinsics.checkNotNullParameter(s, "s");
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    Intrinsics.checkNotNullParameter(s, "s");
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    Intrinsics.checkNotNullParameter(s, "s");
    // Cleared on every keystroke, including edits that leave the text unchanged in meaning, before
    // the hint is recomputed.
    activity.coord = null;
    activity.updateAltitudeHint();
  }
}
