/*
 * Editor for the list of live-tracking quick messages. The messages in AppConfig.quickMessages are
 * copied into a mutable list and shown in a RecyclerView through ItemListAdapter. Rows support
 * swipe gestures through QuickMsgsSwipeCallback. A floating button opens a reusable AlertDialog
 * built around one inflated view, whose Cancel and Save handlers are separate listener classes.
 */
package org.sollerel.BelraRo.config;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;

public class LiveUiQuickMsgsEditActivity extends BaseActivity {

    public static final int NO_EXTRA = 0;

    public org.sollerel.BelraRo.activelook.ItemListAdapter adapter;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public androidx.appcompat.app.AlertDialog.Builder editDialog;
    public View dialogView;
    public EditText messageInput;
    /**
     * The row index being worked on.
     */
    public int selectedPosition;
    /**
     * Set to true when the add button opens the dialog for a new message.
     */
    public boolean editing = false;
    public final Paint paint = new Paint();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Turns off the default up-arrow display for this screen.
            actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        }

        AppConfig.applyTheme(this);

        setContentView(R.layout.livetrack_quick_msg_edit);

        FloatingActionButton addButton = findViewById(R.id.fab);
        // The listener reads dialogView, messageInput and editDialog, which are assigned later in
        // onCreate. It is safe because a click can only come after onCreate returns.
        addButton.setOnClickListener(v -> {
            // a new message: the edit dialog, empty
            if (dialogView.getParent() != null) {
                ((android.view.ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
            editing = true;
            messageInput.setText("");
            editDialog.setTitle(R.string.liveAddQuickMessage);
            editDialog.show();
        });

        recyclerView = findViewById(R.id.card_recycler_view);
        // The RecyclerView's size does not change when items change, so layout can skip
        // re-measuring it.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter =
            new org.sollerel.BelraRo.activelook.ItemListAdapter(
                new ArrayList<>(Arrays.asList((String[]) AppConfig.quickMessages.get())),
                this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();

        QuickMsgsSwipeCallback itemTouchHelperCallback = new QuickMsgsSwipeCallback(this);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // One builder is kept, and each show() creates a fresh dialog from it with the same view
        // and buttons.
        editDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        dialogView = getLayoutInflater().inflate(R.layout.livetrack_quick_msg_dialog, null);
        editDialog.setView(dialogView);
        editDialog.setCancelable(true);

        editDialog.setOnCancelListener(new CancelListener(1, this));
        editDialog.setNegativeButton(R.string.dlgCancel, new QuickMsgDialogClickListener(this, 0));
        // The Save label is a literal string, not a resource.
        editDialog.setPositiveButton("Save", new QuickMsgDialogClickListener(this, 1));
        messageInput = dialogView.findViewById(R.id.et_msg);
    }
}
