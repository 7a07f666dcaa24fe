/*
 * Lists the partner adverts currently in force. onCreateView loads the adverts cached under
 * cacheDir/advert and sorts them with AdvertWeightComparator. It keeps only those of category
 * "normal" whose start has passed and whose end, if set, has not. The result goes to a
 * PartnersAdapter, and ListItemClickListener handles taps on its rows.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.rest.apis.AdvertApi
import org.sollerel.BelraRo.rest.apis.AdvertFileLoader
import org.sollerel.BelraRo.rest.apis.AdvertWeightComparator
import org.sollerel.BelraRo.config.ListItemClickListener
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.GregorianCalendar

@Suppress("unused")
class PartnersFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.partners_list, viewGroup, false)
        val listView = view.findViewById<View>(R.id.list) as ListView?
        if (listView == null) {
            val resName = view.resources.getResourceName(R.id.list)
            throw NullPointerException("Missing required view with ID: $resName")
            return null
        }

        val now = GregorianCalendar()

        // Load the cached partner adverts and sort them
        val cDir = File(requireContext().cacheDir, "advert")
        val advertList = AdvertFileLoader.loadAdverts(cDir)
        // Sorting comes before filtering, so the kept adverts stay in comparator order.
        Collections.sort(advertList, AdvertWeightComparator())
        val adverts = ArrayList<AdvertApi.Advert>()
        for (advert in advertList) {
            // An advert with a null end stays listed for good once its start has passed; an advert
            // whose start lies in the future is skipped.
            if (now.before(advert.start)) continue
            if (advert.end != null && now.after(advert.end)) continue
            if ("normal" != advert.category) continue
            adverts.add(advert)
        }

        val adapter = PartnersAdapter(
            this,
            requireContext(),
            adverts
        )
        listView.adapter = adapter
        listView.onItemClickListener = ListItemClickListener(adapter, 4, this)

        // This cast requires the root of partners_list to be a LinearLayout.
        return view as LinearLayout
    }
}
