/*
 * Feeds an ExpandableListView from a TerrainNode tree. The root's children are groups and their
 * children are rows. A row whose node has children of its own is drawn as a nested
 * FullHeightExpandableListView, using a NestedChildAdapter built around a one-group wrapper root.
 * depth is 10 at the top and drops by one per nesting level; it chooses the group layout and leaf
 * indent, and together with baseId it forms the combined ids that tell nested adapters apart. Leaf
 * rows show name, size and a check mark taken from selected.
 */
package app.terrain;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

/**
 * The adapter used to display the tree of terrain tile regions
 * offered for downloading.
 *
 * The children of the root node are the groups; nodes that have
 * grandchildren are shown as nested lists.
 */
public class TerrainTreeAdapter implements ExpandableListAdapter {

    /**
     * The root itself is never drawn; only its children (groups) and grandchildren (rows) are.
     */
    public final TerrainNode root;
    /**
     * 10 marks the top level. Nested adapters get one less, which changes the group layout and
     * doubles leaf indent.
     */
    public final int depth;
    public final ExpandableListView.OnChildClickListener listener;
    /**
     * For the top level this is the constructor default. For a nested adapter it is the combined
     * child id of the hosting row, which getChildView compares to decide whether a recycled
     * sub-list can keep its adapter.
     */
    public final long baseId;
    /**
     * Filled only by registerDataSetObserver; NestedChildAdapter overrides registration and leaves
     * its own list empty.
     */
    public final ArrayList observers;

    static {
        new HashMap<>();
    }

    public TerrainTreeAdapter(TerrainNode root, ExpandableListView.OnChildClickListener listener) {
        this(root, listener, 10, 1000000000000L);
    }

    public TerrainTreeAdapter(TerrainNode root, ExpandableListView.OnChildClickListener listener, int depth, long baseId) {
        this.root = root;
        this.depth = depth;
        this.listener = listener;
        this.baseId = baseId;
        this.observers = new ArrayList();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public int getGroupCount() {
        // root.children must be non-null. The wrapper roots built in getChildView always have
        // exactly one child.
        return root.children.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TerrainNode child = root.children[groupPosition];
        if (child.children != null) {
            return child.children.length;
        } else {
            // A group node without children shows no rows.
            return 0;
        }

    }


    @Override
    public Object getGroup(int groupPosition) {
        return root.children[groupPosition];
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list only asks for child positions below getChildrenCount, so children is non-null
        // here.
        return root.children[groupPosition].children[childPosition];
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and not stable, which matches hasStableIds returning false.
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        View v = convertView;
        // Only a recycled TextView is reused, because the view is cast to TextView below; both
        // group layouts must therefore have a TextView root.
        if (v == null || (v instanceof TextView) == false) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(depth == 10 ? R.layout.maps_terrain_node1 : R.layout.maps_terrain_node2, parent, false);
        }

        final String name = root.children[groupPosition].name;
        ((TextView) v).setText(name);

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;

        /* First: get the current item */
        TerrainNode child = root.children[groupPosition].children[childPosition];

        if (child.children != null) {
            /*
             * we have grandchildren -> we show this as a nested
             * FullHeightExpandableListView
             */
            ExpandableListView subList;
            // A freshly created sub-list gets the shared click listener. A recycled one keeps the
            // listener it was given when it was created.
            if (convertView == null || (convertView instanceof ExpandableListView) == false) {
                // create
                subList = new FullHeightExpandableListView(parent.getContext());
                subList.setOnChildClickListener(listener);
            } else {
                subList = (ExpandableListView) convertView;
            }

            final ExpandableListAdapter adapter = subList.getExpandableListAdapter();

            // A local wrapper with a single child, so the nested adapter's only group is this node
            // and its rows are this node's children. It shadows the field root.
            TerrainNode root = new TerrainNode();
            root.name = child.name;
            root.children = new TerrainNode[1];
            root.children[0] = child;

            // Example at depth 10 with the default baseId, group 2 and child 3: 10,000,000,000 +
            // 3,000,000 + 1,000,000,000,000 + 4,000 = 1,010,003,004,000.
            final long key = getCombinedChildId(groupPosition, childPosition);

            ExpandableListAdapter newAdapter = new NestedChildAdapter(root, listener,
                    this.depth - 1, key, this);
            // The adapter is replaced only when the recycled list shows a different row. A list
            // already showing this row keeps its adapter and its expanded groups.
            if (adapter == null || (adapter instanceof TerrainTreeAdapter) == false ||
                    ((TerrainTreeAdapter) adapter).baseId != key) {
                subList.setAdapter(newAdapter);
            }
            return subList;
        }
        /*
         * no children -> "normal" view for the item showing it's name and it's
         * marked state
         */

        if (v == null || (v instanceof LinearLayout) == false) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.maps_terrain_leaf, parent, false);
            // The indent is doubled only when the view is inflated, so recycled views are not
            // indented again.
            if (depth < 10) {
                v.setPadding(v.getPaddingLeft() * 2, v.getPaddingTop(),
                        v.getPaddingRight(), v.getPaddingBottom());
            }
        }

        // name and filesize display
        TextView nameView = (TextView) v.findViewById(R.id.name);
        // Shown as "name (size)", with byteSize formatted by UnitFormatter2.
        final String name = String.format("%s (%s)", child.name, UnitFormatter2.formatBytes(child.byteSize));
        nameView.setText(name);

        // check mark when the item is selected
        TextView checkView = (TextView) v.findViewById(R.id.check);
        if (child.selected) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // whether or not a row is checked.
            checkView.setVisibility(View.INVISIBLE);
        }
        return v;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the root has no children.
        return false;
    }


    @Override
    public void onGroupExpanded(int groupPosition) {
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
    }


    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Each term keeps its own digit range while childId and groupId are at most 998:
        // (childId+1)*1000 stays below 1,000,000 and (groupId+1)*1,000,000 stays below
        // 1,000,000,000.
        return this.depth * 1000000000L + (groupId + 1) * 1000000 + baseId + (childId + 1) * 1000;
    }


    @Override
    public long getCombinedGroupId(long groupId) {
        // Has no child term, so for valid positions a group id differs from every child id in the
        // same group by at least 1000.
        return this.depth * 1000000000L + (groupId + 1) * 1000000 + baseId;
    }

}
