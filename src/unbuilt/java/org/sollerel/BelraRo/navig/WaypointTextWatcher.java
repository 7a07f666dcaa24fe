package org.sollerel.BelraRo.navig;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class WaypointTextWatcher implements TextWatcher {
  public final WaypointEditActivity activity;

  public WaypointTextWatcher(WaypointEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    n9_2.i("s", s);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    n9_2.i("s", s);
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    n9_2.i("s", s);
    activity.coord = null;
    activity.updateAltitudeHint();
  }
}
