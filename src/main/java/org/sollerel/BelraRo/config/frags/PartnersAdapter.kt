/*
 * Array adapter for the partners list that fills each row from the advert at its position, reusing
 * the recycled row view when one is passed in.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.rest.apis.AdvertApi

/** Rows of the partners list: the advert's image and name. */
class PartnersAdapter(
    @JvmField val fragment: Fragment,
    context: Context,
    @JvmField val adverts: List<AdvertApi.Advert>
) : ArrayAdapter<AdvertApi.Advert>(context, R.layout.partners_item, adverts) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.partners_item, parent, false)
        val advert = adverts[position]
        val image = view.findViewById<View>(R.id.partnerImage) as ImageView
        val bytes = advert.image
        // Because rows are reused, a null image is still set explicitly so a row cannot keep a
        // previous advert's picture; decodeByteArray also returns null for bytes it cannot decode.
        image.setImageBitmap(if (bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null)
        image.contentDescription = advert.altText
        (view.findViewById<View>(R.id.partnerName) as TextView).text = advert.name
        return view
    }
}
