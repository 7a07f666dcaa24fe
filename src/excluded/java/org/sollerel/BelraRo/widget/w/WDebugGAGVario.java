/*
 * Displays a constant signed zero with two decimals in green, rewriting one reused single-value
 * content object whenever text is requested.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.TextWidget;

public class WDebugGAGVario extends TextWidget {

	TextWidget.TextContent text = new TextContent(1);
	
	public WDebugGAGVario(Context context) {
		super(context, R.string.debug_wDebugGAGVario, 8, 3);
	}

	@Override
	protected TextContent getText() {
		// The shown value is always zero, formatted with the default locale's decimal separator.
		text.values[0] = String.format("%+.2f", 0.0);
		text.color = org.sollerel.BelraRo.theme.Theme.Color.GREEN;
		return text;
	}

}
