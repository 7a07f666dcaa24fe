/*
 * Badge span that draws white text on an orange rounded background for type 1, and otherwise black
 * text on a black outline.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Color;

import org.sollerel.BelraRo.R;

public final class ColoredBadgeSpan extends DrawableTextSpan
{
    public ColoredBadgeSpan(Context context, int type)
    {
        super(context, type == 1 ? R.drawable.rounded_corner_orange : R.drawable.rounded_corner_black_outline, type == 1 ? Color.WHITE : Color.BLACK );
    }
}
