/*
 * Competition task screen with three tabbed pages: page 0 holds the task fields, page 1 the switch
 * summary and page 2 the results. onCreate builds the view binding, a TaskImportController for a
 * race task and the tab and pager wiring. The launching or new intent is kept in pendingIntent and
 * handled in onResume. A VIEW link to the planner host is parsed as a route into waypoints, other
 * VIEW URIs are read as task text, and NFC NDEF messages are parsed as task text, all through the
 * controller. The options menu items are shown only on page 0, and changing tabs rebuilds the
 * menu.
 */
package org.sollerel.BelraRo.navig;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.events.DebugFlags;
import geodesy.LonLat;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ConfigResultHandler;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.NativeLibrary;

public class TaskCompetitionConfig extends BaseActivity {

  public static final int DEFAULT_PAGE = 0;

  public MenuItem clearMenuItem;
  public MenuItem loadMenuItem;
  public MenuItem shareMenuItem;
  public MenuItem convertMenuItem;

  /**
   * binding, pagerAdapter and viewModel are assigned in onCreate, and the later callbacks use them
   * without null checks.
   */
  public Viewpager2Binding binding;

  public TaskPagerAdapter pagerAdapter;

  public TaskImportController viewModel;

  /**
   * Set on first creation and by onNewIntent, then consumed and cleared in onResume, so each
   * intent is handled once.
   */
  public Intent pendingIntent = null;

  // refreshes the fragment shown at the given page, if it exists
  public final void refreshPage(int page) {
    androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
    // Looks up the page fragment by the tag "f" plus the page number, for example "f2" for page 2.
    // A null result means that page has not been created yet, so nothing is refreshed.
    androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag("f" + (long) page);
    if (fragment != null) {
      // Each page number is cast to the fragment type it is expected to hold; page numbers other
      // than 0, 1 and 2 do nothing.
      if (page == 0) {
        ((TaskCompetitionFragment) fragment).populateFields();
      } else if (page == 1) {
        ((NavCompetitionSwitchFragment) fragment).updateSummary();
      } else if (page == 2) {
        ((NavCompetitionResultFragment) fragment).updateResults();
      }
    }
  }

  public final void refreshTabFragment(int page) {
    refreshPage(page);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppConfig.applyTheme(this);

    View view = getLayoutInflater().inflate(R.layout.viewpager2, null, false);
    // missingId records which view is being checked, so the exception below names the first
    // missing view: first the tabs, then the pager once the tabs are found.
    int missingId = R.id.sliding_tabs;
    TabLayout tabs = (TabLayout) view.findViewById(R.id.sliding_tabs);
    if (tabs != null) {
      missingId = R.id.viewpager;
      ViewPager2 pager = (ViewPager2) view.findViewById(R.id.viewpager);
      if (pager != null) {
        binding = new Viewpager2Binding((LinearLayout) view, tabs, pager);
        setContentView(binding.getRoot());

        viewModel = new TaskImportController(this, binding.getRoot(), TaskType.RaceTask,
            new ConfigResultHandler(2, this));

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
          ab.setTitle(R.string.navCompetition);
          ab.setDisplayShowTitleEnabled(true);
          ab.setDisplayHomeAsUpEnabled(true);
        }

        // The adapter has to be set on the pager before the mediator's attach call, because
        // TabLayoutMediator needs an adapter when it attaches.
        pagerAdapter = new TaskPagerAdapter(this, this);
        ((ViewPager2) binding.pager).setAdapter(pagerAdapter);

        // attach the tabs to the pager
        TabLayout tabLayout = (TabLayout) binding.tabs;
        ViewPager2 viewPager = (ViewPager2) binding.pager;
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
            (tab, position) -> tab.setText(pagerAdapter.getPageTitle(position)));
        mediator.attach();

        // the menu items are only shown on the first tab
        ((TabLayout) binding.tabs).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            // Rebuilding the menu lets onCreateOptionsMenu recompute item visibility for the newly
            // selected page.
            invalidateOptionsMenu();
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {
          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {
          }
        });

        // When the tracking service is not running, the tasks are loaded here so that
        // TaskManager.competition is filled before onResume reads it.
        if (TrackService.instance == null) {
          TaskManager.load(new WaypointManager());
        }

        // On recreation savedInstanceState is non-null, so the original launch intent is not
        // applied a second time.
        if (savedInstanceState == null) {
          pendingIntent = getIntent();
        }
        // This is reached only when both views were found; otherwise execution falls through to
        // the exception.
        return;
      }
    }
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code -1000 reopens the navigation menu and closes this screen; the result is still
    // passed to super afterwards.
    if (resultCode == -1000) {
      startActivity((new Intent(this, NavigationMenu.class)));
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // onResume runs after onNewIntent and handles the stored intent.
    pendingIntent = intent;
  }

  @Override
  public final void onResume() {
    super.onResume();
    AppConfig.refresh(this);
    // While flying, the pager jumps to page 1. Otherwise it jumps to page 2 when the state is 2 or
    // higher, or when the state is 1 and the task is incomplete. With state 1 and a complete task,
    // or state 0, the page stays unchanged.
    if (DebugFlags.isFlying) {
      ((ViewPager2) binding.pager).setCurrentItem(1);
    } else {
      int state = TaskManager.competition.getState();
      if (state >= 2 || state >= 1 && !TaskManager.competition.isComplete()) {
        ((ViewPager2) binding.pager).setCurrentItem(2);
      }
    }

    Intent i = pendingIntent;
    if (i != null) {
      String action = i.getAction();
      if ("android.intent.action.VIEW".equals(action)) {
        Uri u = i.getData();
        if (u != null) {
          Logger.logInfoTagged("TaskCompConfig", "Obtained uri: " + u.toString());

          if ("tasks.example".equals(u.getHost()) && u.getPath() != null
              && u.getPath().startsWith("/xcplanner")) {

            Logger.logInfoTagged("TaskCompConfig", "Received xcplanner URL.");

            // The route is expected as "lat,lon" pairs separated by colons. For example,
            // "46.5,7.9:46.6,8.0" gives WPT1 and WPT2. Entries that do not split into exactly two
            // parts are skipped, but the numbering still follows the entry index.
            String route = u.getQueryParameter("route");
            if (route != null) {

              ArrayList<Waypoint> waypoints = new ArrayList<>();

              final String[] points = route.split(":");
              for (int j = 0; j < points.length; j++) {
                final String[] latlon = points[j].split(",");
                if (latlon.length == 2) {
                  double lat = Double.parseDouble(latlon[0]);
                  double lon = Double.parseDouble(latlon[1]);
                  LonLat coordinates = new LonLat(lon, lat);
                  // A NaN elevation from the native lookup is replaced with 0.
                  double elev = NativeLibrary.getElevation(coordinates);
                  if (Double.isNaN(elev)) {
                    elev = 0;
                  }

                  Waypoint w = new Waypoint(coordinates,
                      String.format("WPT%d", Integer.valueOf(j + 1)), 5, "", null, elev, 0, 0, true, 208);
                  waypoints.add(w);
                }
              }

              // All parsed waypoints are handed to the controller in one call, after the loop.
              viewModel.applyWaypointTask(waypoints);
            }
          } else {
            Logger.logInfoTagged("TaskCompConfig", "Received XCTSK file");

            try {
              // The URI content is read with a limit argument of 32000. A null result skips
              // parsing, and any exception is logged instead of thrown.
              String str = AppUtils.readLimitedText(this, u, 32000);
              if (str != null) {
                viewModel.parseTaskString(str);
              }
            } catch (Exception e) {
              Logger.logErrorWithException("TaskCompConfig", e);
            }
          }
        } else {
          Logger.logErrorTagged("TaskCompConfig", "But the EXTRA_STREAM is empty?");
        }
      }
      // This check is independent of the VIEW branch. Only the payload of the first record of the
      // first NDEF message is used, decoded with the platform default charset.
      if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
        Logger.logInfo("Received NFC tag.");
        Parcelable[] parcelables = i.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        if (parcelables != null && parcelables.length > 0) {
          final NdefMessage message = (NdefMessage) parcelables[0];
          final String text = new String(message.getRecords()[0].getPayload());
          viewModel.parseTaskString(text);
        }
      }
      // Clearing the intent keeps later resumes from importing the same data again.
      pendingIntent = null;
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // The item ids 1 to 4 are the ones matched in onOptionsItemSelected.
    clearMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.navCompClearTaskMenu);
    clearMenuItem.setIcon(R.drawable.action_trash);
    clearMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    loadMenuItem = menu.add(1, 2, 1, R.string.navTaskLoadTaskTitle);
    loadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    shareMenuItem = menu.add(1, 3, 2, R.string.navTaskShareTaskTitle);
    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    convertMenuItem = menu.add(1, 4, 2, R.string.navCompetitionConvertToXCTask);
    convertMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    // the items are only visible on the first tab
    boolean isCompetition = ((ViewPager2) binding.pager).getCurrentItem() == 0;
    if (clearMenuItem != null) {
      clearMenuItem.setVisible(isCompetition);
      shareMenuItem.setVisible(isCompetition);
      convertMenuItem.setVisible(isCompetition);
      loadMenuItem.setVisible(isCompetition);
    }

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    if (itemId == 1) {
      final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
      dialogBuilder.setTitle(R.string.navCompClearTaskDialogTitle);
      dialogBuilder.setMessage(R.string.navCompClearTaskDialogMessage);
      dialogBuilder.setNegativeButton(R.string.dlgNo, null);
      // Clearing happens only on confirmation, through DialogClickHandler with code 5; "No" just
      // closes the dialog.
      dialogBuilder.setPositiveButton(R.string.dlgYes, new DialogClickHandler(5, this));
      dialogBuilder.show();
      return true;

    } else if (itemId == 3) {
      viewModel.launchShareTask();
      return true;

    } else if (itemId == 2) {
      viewModel.launchLoadTask();
      return true;

    } else if (itemId == 4) {
      // Copies the waypoint of each competition turnpoint, in order, into the to-waypoint task. It
      // then makes that task active, saves, and opens its configuration screen in place of this
      // one.
      TaskToWaypoint taskco = TaskManager.toWaypoint;
      List<WaypointCircle> turnpoints = TaskManager.competition.turnpoints;
      ArrayList<Waypoint> points = new ArrayList<>(turnpoints.size());
      for (WaypointCircle turnpoint : turnpoints) {
        points.add(turnpoint.waypoint);
      }
      taskco.setWaypoints(points, null);
      TaskManager.setActive(TaskManager.toWaypoint);
      TaskManager.save();

      final Intent i = new Intent(this, TaskToWaypointConfig.class);
      startActivity(i);
      finish();
      return true;

    } else if (itemId == android.R.id.home) {
      // go all the way back
      startActivity((new Intent(this, NavigationMenu.class)));
      finish();
      return true;

    } else {
      // continue with other actions
      return false;
    }
  }

  @Override
  public final void onDestroy() {
    // Cancels the controller's background job, if one exists, before the activity is torn down.
    if (viewModel.getJob() != null) {
      viewModel.getJob().cancel(null);
    }


    super.onDestroy();
  }

}
