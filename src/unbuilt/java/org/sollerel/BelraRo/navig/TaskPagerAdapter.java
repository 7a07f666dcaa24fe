package org.sollerel.BelraRo.navig;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TaskPagerAdapter extends FragmentStateAdapter {
  public final TaskCompetitionConfig config;

  public TaskPagerAdapter(TaskCompetitionConfig config, FragmentActivity activity) {
    super(activity);
    this.config = config;
  }

  @Override
  public final int getItemCount() {
    return 3;
  }
}
