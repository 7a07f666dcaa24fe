/*
 * Screen listing one group's members. onCreate reads the group name, admin flag and UUID from the
 * intent, sets up the list and pull-to-refresh, and loads the members. loadMembers runs any
 * LiveAction in a LiveActionTask built with SetRefreshingLambda and GroupsResultHandler around
 * this activity. Only admins see the add button; it opens a dialog whose list and text field are
 * wired to DialogItemClickListener and SearchTextWatcher. Confirming the dialog sends an
 * AddMemberAction through the same loadMembers path.
 */
package org.sollerel.BelraRo.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.UUID;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.MixedListAdapter;
import org.sollerel.BelraRo.info.FixProcessor;

public final class LiveUiGroupsMembersActivity extends BaseActivity {
    /**
     * Taken from TrackService.fixProcessor in onCreate. addMember reads its lastGpsFix.
     */
    public FixProcessor groupInfo;
    public String groupName;
    public boolean isAdmin;
    public LiveMembersAdapter memberAdapter;
    public SwipeRefreshLayout refreshLayout;
    public ArrayList<org.sollerel.BelraRo.rest.apis.LivetrackApi.MemberInfo> members = new ArrayList<>();
    public UUID groupUuid;
    public int pendingCount;
    public static final int NO_FLAGS = 0;

    /**
     * Does nothing while no GPS fix is available. Otherwise it starts a FetchMembersTask with the
     * adapter, the fix and the group UUID, passing the username as its only argument.
     */
    public final void addMember(MixedListAdapter adapter, String username) {
        SensorsLocation location = this.groupInfo.lastGpsFix;

        if (location != null) {
            new FetchMembersTask(adapter, location, this.groupUuid).execute(new String[]{username});
        }
    }

    /** Asks for the user name of the new member, with the server's hints as the pilot types. */
    public final void showAddMember() {
        // One adapter is shared by the dialog list, the text watcher and the item click listener,
        // so all three work on the same entries.
        MixedListAdapter adapter = new MixedListAdapter(this, this);
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.livetrack_message_recipient_dialog, null, false);
        EditText filter = dialogView.findViewById(R.id.recipientFilter);
        // Confirming trims the typed name and sends it as an AddMemberAction for this group.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.liveGroupAddMember)
                .setView(dialogView)
                .setAdapter(adapter, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.liveGroupAddMember, (d, which) ->
                        loadMembers(new AddMemberAction(filter.getText().toString().trim(), this.groupUuid)))
                .show();
        // getButton returns the button only after show(), which is why this follows the builder
        // chain. The confirm button starts disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getListView().setOnItemClickListener(new DialogItemClickListener(0, adapter, dialog, this));
        filter.addTextChangedListener(new SearchTextWatcher(0, adapter, dialog, this));
    }

    public final void loadMembers(LiveAction action) {
        new LiveActionTask(new SetRefreshingLambda(this), new GroupsResultHandler(this)).execute(new LiveAction[]{action});
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.setupActivity(this);
        setContentView(R.layout.livetrack_group_members);
        this.groupInfo = TrackService.fixProcessor;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        this.groupName = intent.getStringExtra("GROUP_NAME");
        this.isAdmin = intent.getBooleanExtra("GROUP_ADMIN", false);

        // fromString throws if the GROUP_UUID extra is missing or malformed, so callers must
        // always supply it. The local variable named UUID hides the class name, which is why the
        // call is fully qualified.
        UUID UUID = java.util.UUID.fromString(intent.getStringExtra("GROUP_UUID"));
        this.groupUuid = UUID;
        setTitle(getString(R.string.liveGroupMembersTitle, this.groupName));

        this.memberAdapter = new LiveMembersAdapter(this, this);
        ((ListView) findViewById(R.id.listMembers)).setAdapter(this.memberAdapter);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        this.refreshLayout = swipeRefreshLayout;

        // Pull-to-refresh reloads the list with a fresh MembersRequest for the same group.
        swipeRefreshLayout.setOnRefreshListener(() -> loadMembers(new MembersRequest(UUID)));

        Button button = (Button) findViewById(R.id.groupAddMember);

        button.setOnClickListener(v -> showAddMember());
        // 0 and 8 are View.VISIBLE and View.GONE, so only admins see the add button.
        button.setVisibility(this.isAdmin ? 0 : 8);
        loadMembers(new MembersRequest(UUID));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home (up) button finishes the activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }

        finish();
        return true;
    }
}
