/*
 * Supplies the three pages of the competition task screen to a ViewPager2: the task editor, the
 * switch fragment and the result fragment, with a title for each taken from config's strings.
 * getItemCount, createFragment and getPageTitle must agree on the same three positions.
 */
package org.sollerel.BelraRo.navig;

import androidx.fragment.app.Fragment;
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

  // tabs: the task editor, the task summary, the flight status on the task
  @Override
  public final Fragment createFragment(int position) {
    if (position == 0) {
      return new TaskCompetitionFragment();
    } else if (position == 1) {
      return new NavCompetitionSwitchFragment();
    }
    // Any position after 1 falls through to the result page. getItemCount limits positions to 0, 1
    // and 2.
    return new NavCompetitionResultFragment();
  }

  /**
   * The titles follow the same position order as createFragment.
   */
  public final CharSequence getPageTitle(int position) {
    if (position == 0) {
      return config.getString(org.sollerel.BelraRo.R.string.navCompTabTask);
    } else if (position == 1) {
      return config.getString(org.sollerel.BelraRo.R.string.navCompTabSummary);
    }
    return config.getString(org.sollerel.BelraRo.R.string.navCompTabStatus);
  }

}
