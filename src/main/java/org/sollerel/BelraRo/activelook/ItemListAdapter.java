/*
 * RecyclerView adapter serving three lists, chosen by the constructor called: kind 0 shows
 * discovered glasses for GlassScanActivity, kind 1 shows obstacle countries for
 * AirspaceObstaclesFragment, and kind 2 shows quick message lines. Each adapter method switches on
 * kind and casts owner and the items to the matching types. Glasses arrive through
 * addOrUpdateGlasses, which replaces by name and sends fine-grained notices. Kind 1 starts with
 * its own empty list, while kind 2 keeps the very list the caller passes, so changes made to it
 * show after refresh. Row clicks go to ViewClickHandler with the same owner.
 */
package org.sollerel.BelraRo.activelook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.activelook.activelooksdk.DiscoveredGlasses;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.sollerel.BelraRo.databinding.AirspaceObstclesItemBinding;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AirspaceObstaclesFragment;
import org.sollerel.BelraRo.config.BindingViewHolder;
import org.sollerel.BelraRo.config.ItemViewHolder;
import org.sollerel.BelraRo.config.ObstacleCountry;
import org.sollerel.BelraRo.config.ObstacleCountryFile;
import org.sollerel.BelraRo.config.TouchDragListener;

public final class ItemListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for every kind; its elements are DiscoveredGlasses, ObstacleCountry or
     * CharSequence, depending on kind.
     */
    public final ArrayList items;
    /**
     * GlassScanActivity or AirspaceObstaclesFragment for kinds 0 and 1, used for inflating and
     * click handling; kind 2 only stores it.
     */
    public final Object owner;

    /**
     * Fixed by the constructor: 0 for glasses, 1 for obstacle countries, and any other value for
     * quick messages.
     */
    public final int kind;

    public ItemListAdapter(ArrayList list, Object quickMessageOwner) {
        super();
        kind = 2;
        items = list;
        owner = quickMessageOwner;
    }

    public ItemListAdapter(AirspaceObstaclesFragment fragment) {
        super();
        kind = 1;
        owner = fragment;
        items = new ArrayList<>();
    }

    public ItemListAdapter(GlassScanActivity glassScanActivity) {
        kind=0;
        owner = glassScanActivity;
        items = new ArrayList<DiscoveredGlasses>();
    }

    /** The items changed: show them all again. */
    public final void refresh() {
        notifyDataSetChanged();
    }

    public final void addOrUpdateGlasses(DiscoveredGlasses dev) {
        Intrinsics.checkNotNullParameter(dev, "dev");

        // Linear search for the first entry with the same name; pos ends at its index, or -1 when
        // the list runs out. With names [A, B], a new B replaces index 1 in place, while C is
        // appended at 2 with an insert notice.
        int pos = 0;
        Iterator iterator = items.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                pos = -1;
                break;
            }
            Object element = iterator.next();

            if (Intrinsics.areEqual(((DiscoveredGlasses)element).getName(), dev.getName())) {
                break;
            }
            pos++;
        }

        if (pos != -1) {
            items.set(pos, dev);
            notifyItemChanged(pos);
        } else {
            items.add(dev);
            int newPos = items.size() - 1;
            notifyItemInserted(newPos);
        }

    }

    @Override
    public final int getItemCount() {
        switch (kind) {
            case 0:
                return items.size();
            case 1:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View itemView = ((GlassScanActivity) owner).getLayoutInflater().inflate(R.layout.activelook_scan_device, parent, false);
                // index holds the id being looked up, so the exception below names the first
                // missing view: address first, then name.
                int index = R.id.address;

                TextView textViewAddress = (TextView) itemView.findViewById(index);

                if (textViewAddress != null) {
                    index = R.id.name;

                    TextView textViewName = (TextView) itemView.findViewById(index);
                    if (textViewName != null) {
                        ActivelookScanDeviceBinding itemBinding = new ActivelookScanDeviceBinding((CardView) itemView, textViewAddress, textViewName);
                        return new GlassWidgetViewHolder(itemBinding);
                    }
                }

                String s = itemView.getResources().getResourceName(index);
                throw new NullPointerException("Missing required view with ID: ".concat(s));
            }
            case 1: {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View view = ((AirspaceObstaclesFragment) owner).getLayoutInflater().inflate(R.layout.airspace_obstcles_item, parent, false);
                // As above, index names the first missing view in the order checkbox, country,
                // obstfiles.
                int index = R.id.checkbox;
                CheckBox checkbox = (CheckBox) view.findViewById(index);

                if (checkbox != null) {
                    index = R.id.country;
                    TextView countryTextView = (TextView) view.findViewById(index);

                    if (countryTextView != null) {
                        index = R.id.obstfiles;
                        LinearLayout obstfilesLinearLayout = (LinearLayout) view.findViewById(index);

                        if (obstfilesLinearLayout != null) {
                            AirspaceObstclesItemBinding ui = new AirspaceObstclesItemBinding((LinearLayout) view, checkbox, countryTextView, obstfilesLinearLayout);
                            return new BindingViewHolder(ui);
                        }
                    }
                }

                String s = view.getResources().getResourceName(index);
                throw new NullPointerException("Missing required view with ID: ".concat(s));
            }
            default: {
                LayoutInflater from = LayoutInflater.from(parent.getContext());
                View v = from.inflate(R.layout.livetrack_quick_msg_edit_item, parent, false);
                v.setBackgroundColor(-3355444);
                return new ItemViewHolder(v);
            }
        }
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (kind) {
            case 0: {
                var cttentHolder=(GlassWidgetViewHolder) holder;

                ActivelookScanDeviceBinding binding = cttentHolder.binding;
                ((TextView) binding.name).setText(((DiscoveredGlasses) items.get(position)).getName());
                View root = (CardView) binding.root;
                // A new handler is made on each bind; it reads the holder's adapter position at
                // click time, so it gets the current row even after inserts.
                root.setOnClickListener(new ViewClickHandler((GlassScanActivity) owner, this, cttentHolder, 0));
                break;
            }
            case 1: {
                var cttentHolder=(BindingViewHolder)holder;
                ObstacleCountry i = (ObstacleCountry) items.get(position);

                Intrinsics.checkNotNullExpressionValue(i, "countryFileList[position]");
                AirspaceObstclesItemBinding content = (AirspaceObstclesItemBinding) cttentHolder.binding;

                content.country.setText(i.name);
                CheckBox checkbox = content.checkbox;
                checkbox.setChecked(i.enabled);

                var bindingHolder = (AirspaceObstaclesFragment) owner;
                // Clicking the checkbox starts ViewClickHandler kind 1 with this row's binding and
                // country.
                checkbox.setOnClickListener(new ViewClickHandler(bindingHolder, content, i, 1));

                ViewGroup parent = content.obstFiles;
                // Rows are recycled, so old file lines are removed before one line per file is
                // inflated and added.
                parent.removeAllViews();

                for (ObstacleCountryFile file : (ArrayList<ObstacleCountryFile>) i.files) {
                    View child = bindingHolder.getLayoutInflater()
                            .inflate(R.layout.airspace_obstacles_file_line, parent, false);
                    parent.addView(child);
                    int id = R.id.name;
                    var nameTextView = (TextView) child.findViewById(id);

                    if (nameTextView != null) {
                        id = R.id.obstcount;
                        TextView nameText2 = (TextView) child.findViewById(id);

                        if (nameText2 != null) {
                            id = R.id.status;
                            var statusTextView = (TextView) child.findViewById(id);

                            if (statusTextView != null) {
                                var lineChild = (LinearLayout) child;
                                nameTextView.setText(file.fileName);

                                // Status 1 shows downloaded, 2 outdated, and any other value
                                // clears the text.
                                int fs=file.status;
                                switch (fs) {
                                    case 1:
                                        statusTextView.setText(R.string.airspaceDownloaded);
                                        break;
                                    case 2:
                                        statusTextView.setText(R.string.airspaceOutdated);
                                        break;
                                    default:
                                        statusTextView.setText("");
                                }

                                int count = file.parsedCount;

                                // A parsed count of zero leaves the count blank instead of showing
                                // zero obstacles.
                                if (count == 0) {
                                    nameText2.setText("");
                                } else {
                                    nameText2.setText(bindingHolder
                                            .requireContext()
                                            .getString(R.string.airspaceNObstacles, Integer.valueOf(count)));
                                }
                                // continue skips the throw below, which is reached only when one
                                // of the three ids is missing; id then names the missing view.
                                continue;
                            }
                        }

                    }

                    String s = child.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: ".concat(s));
                }
                break;
            }
            default: {
                var chcontentHolder = (ItemViewHolder) holder;
                CharSequence item = (CharSequence) items.get(position);

                TextView textView = chcontentHolder.messageView;
                textView.setText(item);

                // The drag handle gets a touch listener that knows this adapter and the holder.
                TouchDragListener listener = new TouchDragListener(this, chcontentHolder);
                chcontentHolder.handleView.setOnTouchListener(listener);
            }
        }
    }
}
