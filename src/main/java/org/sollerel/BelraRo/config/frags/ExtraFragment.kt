/*
 * Builds the extra developer settings screen from preferences_extra, filling in summaries and
 * attaching change and click listeners. Two float thresholds get summaries with units and a
 * FloatSummaryHandler each. Other entries get a StaticPreferenceHandler or an ExtraClickHandler
 * carrying a number. A fixed build timestamp is shown, and key attestation status is checked once
 * at creation. updateDebugSummaries rebuilds the StrictMode count and last-ANR summaries at
 * creation and on every onResume.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Build
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.FloatPreference
import org.sollerel.BelraRo.config.frags.AnrWatchdog
import org.sollerel.BelraRo.config.frags.EntryComparator
import org.sollerel.BelraRo.config.frags.ExtraClickHandler
import org.sollerel.BelraRo.config.frags.FloatSummaryHandler
import org.sollerel.BelraRo.config.frags.ItemFormatter
import org.sollerel.BelraRo.config.frags.KeyAttestation
import org.sollerel.BelraRo.config.frags.StaticPreferenceHandler
import org.sollerel.BelraRo.config.frags.StrictModeCounter

class ExtraFragment:BasePreferenceFragment() {
    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_extra, rootKey);

        // speedThreshold is shown as stored, so 2.5 gives "2.5 m/s", while angleThreshold is
        // truncated to whole degrees, so 12.9 shows "12°". Both summaries are set only here and
        // afterwards depend on the attached handlers.
        findPreference<FloatPreference>(AppConfig.speedThreshold.key)!!.let { p ->
            p.setSummary(String.format("%s m/s", AppConfig.speedThreshold.get()))
            p.onPreferenceChangeListener = FloatSummaryHandler(p, 0)
        }

        findPreference<FloatPreference>(AppConfig.angleThreshold.key)!!.let { p ->
            p.setSummary(String.format("%s°", (AppConfig.angleThreshold.get() as Number).toFloat().toInt()))
            p.onPreferenceChangeListener = FloatSummaryHandler(p, 1)
        }

        // Formats the fixed epoch milliseconds in the device's default time zone as day.month.year
        // with unpadded date parts; Calendar months start at 0, hence the +1.
        Calendar.getInstance().let { calendar ->
            calendar.timeInMillis = 1790949553299L
            val s = String.format(Locale.ENGLISH, "%d.%d.%d %02d:%02d:%02d",
                calendar[Calendar.DAY_OF_MONTH], calendar[Calendar.MONTH]+1, calendar[Calendar.YEAR],
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND])
            findPreference<Preference>("Devel.BuildTimestamp")!!.let { p ->
                p.setTitle("build: $s")
                // The summary gives the same instant in whole seconds, with the milliseconds
                // dropped.
                p.setSummary("timestamp: 1790949553")
            }
        }

        // Both TTS entries are optional, since ?. skips an absent one, but an entry that is
        // present and isn't an EditTextPreference throws ClassCastException.
        findPreference<Preference>("Devel.TTS")?.let { p -> (p as EditTextPreference).onPreferenceChangeListener = StaticPreferenceHandler(8) }

        findPreference<Preference>("Devel.TTSAbbr")?.let { p -> (p as EditTextPreference).onPreferenceChangeListener = StaticPreferenceHandler(9) }

        findPreference<Preference>("Devel.StrictModeCount")!!.onPreferenceClickListener = ExtraClickHandler(this, 2)

        findPreference<Preference>("Devel.TriggerAnr")!!.onPreferenceClickListener = ExtraClickHandler(this, 3)

        // Below API 24 no attestation is tried. Otherwise getCertificateChain(true) returns a
        // Result. On success, the certificates are listed one per line through ItemFormatter(15);
        // on failure, the summary shows the exception message or "Unknown error".
        findPreference<Preference>("Devel.AttestationInfo")!!.let { p ->
            val (isStrong, info) =
                if (Build.VERSION.SDK_INT < 24) Pair(false, "OS version < 24")
                else KeyAttestation.getCertificateChain(true).fold(
                    onSuccess = { certs ->
                        Pair(true, "Using key attestation, certs:\n" + certs.joinToString("\n", transform = ItemFormatter(15)))
                    },
                    onFailure = { e -> Pair(false, e.message ?: "Unknown error") }
                )
            p.setTitle(if (isStrong) "Attestation OK" else "No Attestation")
            p.setSummary(info)
        }

        findPreference<Preference>("Devel.AttestationKeyDelete")!!.onPreferenceClickListener = StaticPreferenceHandler(10)

        findPreference<Preference>("Devel.TestingEvent")!!.onPreferenceClickListener = StaticPreferenceHandler(11)
        findPreference<Preference>("Devel.MaverickLayout")!!.onPreferenceClickListener = ExtraClickHandler(this, 4)

        findPreference<Preference>("Devel.TogglePro")!!.onPreferenceClickListener = ExtraClickHandler(this, 0)
        findPreference<Preference>("Devel.ResetPro")!!.onPreferenceClickListener = ExtraClickHandler(this, 1)

        updateDebugSummaries()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every return to the screen, since the counts and the last ANR time can change
        // while it is hidden.
        updateDebugSummaries()
    }

    fun updateDebugSummaries() {
        // Copies each counter's current value into a list, sorts it with EntryComparator(23), and
        // writes one "name: count" line per entry plus a total. An empty map yields "None since
        // start" instead.
        findPreference<Preference>("Devel.StrictModeCount")?.let { p ->
            val counts = StrictModeCounter.counts
            val entries = ArrayList<Pair<String, Int>>(counts.size)
            for ((name, count) in counts) {
                entries.add(Pair(name, count.get()))
            }
            val sorted = entries.sortedWith(EntryComparator(23))
            val builder = StringBuilder()
            if (sorted.isEmpty()) {
                builder.append("None since start")
            } else {
                for ((name, count) in sorted) {
                    builder.append(name)
                    builder.append(": ")
                    builder.append(count)
                    builder.append('\n')
                }
                builder.append("Total: ")
                builder.append(StrictModeCounter.counts.values.sumOf { it.get() })
            }
            p.setSummary(builder.append("\n(counting requires Android 9 / API 28; tap to reset)").toString())
        }
        findPreference<Preference>("Devel.LastAnr")?.let { p ->
            val lastAnrMs = AnrWatchdog.lastAnrTime
            // A lastAnrTime of 0 means none recorded; any other value is taken as epoch
            // milliseconds and formatted in local time as yyyy-MM-dd HH:mm:ss.
            p.setSummary(if (lastAnrMs == 0L) "None detected since app start"
                else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(lastAnrMs)))
        }
    }
}
