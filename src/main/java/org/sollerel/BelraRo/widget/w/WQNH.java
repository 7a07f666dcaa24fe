/*
 * Shows the value from QnhManager.currentPressurePa, formatted with the hectopascal formatter,
 * using the ColoredValue constructor that takes only a value.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WQNH extends ValueWidget {
   public WQNH(Context context) {
      super(context, R.string.wQNHTitle);
   }

   @Override
   public ColoredValue getValue() {
      return new ColoredValue(org.sollerel.BelraRo.util.UnitFormatter2.hectopascalFormat.format(QnhManager.currentPressurePa()));
   }
}
