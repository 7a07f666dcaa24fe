/*
 * Renders each advert as a partners_item row, reusing a recycled view when one is given. It
 * decodes the advert's image bytes into the ImageView and sets the image's content description and
 * the name text.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.apis.AdvertApi;

/** Rows of the partners screen: the advert's image and name. */
public final class PartnersAdapter extends ArrayAdapter<AdvertApi.Advert> {

    public PartnersAdapter(Context context, List<AdvertApi.Advert> adverts) {
        super(context, R.layout.partners_item, adverts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when convertView is null; parent supplies layout params but
        // the row is not attached to it.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.partners_item, parent, false);
        AdvertApi.Advert advert = getItem(position);
        ImageView image = view.findViewById(R.id.partnerImage);
        byte[] bytes = advert != null ? advert.image : null;
        // Missing image bytes clear the image, so a recycled row never keeps the previous advert's
        // picture.
        image.setImageBitmap(bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
        image.setContentDescription(advert != null ? advert.altText : null);
        ((TextView) view.findViewById(R.id.partnerName)).setText(advert != null ? advert.name : null);
        return view;
    }
}
