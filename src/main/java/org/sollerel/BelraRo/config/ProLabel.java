/*
 * Builds a settings title as a spannable: the given text, a space, then a badge word styled as
 * superscript, 60% size, bold and coloured. The badge is orange for PRO and blue for BETA. The
 * resource overload only resolves the string id and delegates.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

/**
 * Titles of settings with a feature badge: the text followed by a small raised "PRO" mark
 * (Pro features), or "BETA" when {@code beta} is set.
 */
public final class ProLabel {
    private ProLabel() {
    }

    public static CharSequence get(Context context, int textRes, boolean beta) {
        return get(context, context.getString(textRes), beta);
    }

    public static CharSequence get(Context context, CharSequence text, boolean beta) {
        String badge = beta ? "BETA" : "PRO";
        // Null text gives just the space and the badge, e.g. " PRO".
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        sb.append(' ');
        // For the text "Map" the badge spans indices 4 to 7; exclusive-exclusive spans do not grow
        // if text is appended at either end later.
        int start = sb.length();
        sb.append(badge);
        int end = sb.length();
        sb.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.6f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(beta ? Color.rgb(0, 128, 255) : Color.rgb(230, 120, 0)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
