/*
 * Shows the navigation pad screen, with an action bar that has a title, an up button and one
 * "Waypoints" action. onCreate applies the theme, sets up the action bar and installs a
 * NavigationPad view as the whole content. The menu action with id 1 opens WaypointsActivity, and
 * the up button returns to MainActivity and closes this screen. Each resume refreshes the app
 * configuration.
 */
package org.sollerel.BelraRo.navig;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;

public class NavigationMenu extends BaseActivity {

  // --------------------------------------------------------------------------------------
  // --- Activity methods ---------------------------------------------------------------
  // --------------------------------------------------------------------------------------

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Any Throwable thrown during setup is logged and not rethrown, so a failure here leaves the
    // activity open instead of crashing it.
    try {
      super.onCreate(savedInstanceState);
      AppConfig.applyTheme(this);

      // set up the action bar
      androidx.appcompat.app.ActionBar ab = getSupportActionBar();
      if (ab != null) {
        ab.setTitle(R.string.menu_navigation);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

      }

      setContentView(new NavigationPad(this));
    } catch (Throwable t) {
      Logger.logVerboseException(t);
    }
  }

  // --------------------------------------------------------------------------------------
  // --- Menu handling methods ----------------------------------------------------------
  // --------------------------------------------------------------------------------------
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Add "Waypoints" action item
    menu.add(Menu.NONE, 1, Menu.NONE, R.string.navActionWaypoints).setIcon(R.drawable.nav_action_waypoints)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Id 1 is the "Waypoints" item added in onCreateOptionsMenu.
      case 1:
        startActivity(new Intent(this, WaypointsActivity.class));
        return true;
      case android.R.id.home:
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are removed, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onResume() {
    // The configuration is refreshed before super.onResume runs.
    AppConfig.refresh(this);
    super.onResume();
  }

}
