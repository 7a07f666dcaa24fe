/*
 * Binds the pilot settings screen to AppConfig: the pilot name, the SolleRel account and session,
 * and the SkySight account. Each edit listener stores the new value and updates its summary, and
 * passwords only ever show as a fixed mask. refreshLoginState and refreshSkySightLogin redraw the
 * two login buttons from the stored session and from SkySightSession.token. The SolleRel login
 * runs as a coroutine on the fragment's MainScope: the network call runs on the IO dispatcher and
 * the UI work happens back on the main thread. The scope is cancelled in onDestroy, and the
 * SkySight login items stay hidden until the toggle is clicked.
 */
package org.sollerel.BelraRo.config.frags

import android.text.InputType

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.ButtonPreference

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.sollerel.BelraRo.config.frags.SkySightSession
import org.sollerel.BelraRo.config.ProLabel
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.rest.UserAccount
import org.sollerel.BelraRo.rest.apis.AuthResult
import org.sollerel.BelraRo.util.Logger

/**
 * Implements CoroutineScope through coroutineContext, so a bare launch in this class runs on
 * MainScope and ends when that scope is cancelled.
 */
class PilotFragment : BasePreferenceFragment(), CoroutineScope {
    val scope: CoroutineScope = MainScope()

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_pilot, rootKey)

        // The !! asserts that preferences_pilot defines each key looked up here; a missing key
        // throws while the screen is built.
        val pilotName = findPreference<EditTextPreference>(AppConfig.pilotName.key)!!
        with(pilotName) {
            // Returning true accepts the edit; the summary mirrors the new value and is set by
            // hand here.
            setOnPreferenceChangeListener { _, newValue ->
                summary = newValue as String?
                true
            }
        }

        val xcUsername = findPreference<EditTextPreference>(AppConfig.sollerelUsername.key)!!
        with(xcUsername) {
            setOnBindEditTextListener {
                it.inputType = InputType.TYPE_CLASS_TEXT
            }
            setOnPreferenceChangeListener { _, newValue ->
                summary = newValue as String?
                AppConfig.sollerelUsername.set(newValue as String)
                true
            }
        }

        val xcLogin = findPreference<Preference>("SolleRel.Login")!!
        val xcPassword = findPreference<EditTextPreference>(AppConfig.sollerelPassword.key)!!
        with(xcPassword) {
            setOnBindEditTextListener {
                // The password variation hides the typed characters in the edit dialog.
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            setOnPreferenceChangeListener { _, newValue ->
                summary = maskPassword(newValue as String?)
                AppConfig.sollerelPassword.set(newValue as String)
                // The button state depends on the session, not the password, so it keeps its state
                // until a login or logout.
                refreshLoginState()
                true
            }
            setOnPreferenceClickListener {
                // Clearing the text before the dialog opens keeps the stored password out of the
                // edit box; returning false lets the default click handling open the dialog.
                text = ""
                false
            }
        }

        // Summaries are filled once from stored values here, because the change listeners run only
        // on later edits.
        pilotName.summary = AppConfig.pilotName.get()
        xcUsername.text = AppConfig.sollerelUsername.get()
        xcUsername.summary = AppConfig.sollerelUsername.get()
        xcPassword.summary = maskPassword(AppConfig.sollerelPassword.get())

        refreshLoginState()

        xcLogin.setOnPreferenceClickListener {
            // A stored session counts as logged in, so the click logs out by clearing the session
            // and the auth token; otherwise it starts the asynchronous login.
            if (AppConfig.sollerelSession.get() != null) {
                AppConfig.sollerelSession.set(null, false)
                AppConfig.clearAuthToken()
            }
            else login()
            // This runs at once, before an async login finishes; login() calls refreshLoginState
            // again when its result arrives.
            refreshLoginState()
            true
        }

        val skySightToggle = findPreference<Preference>("SkySight.Toggle")!!
        val skySightLogin = listOf(
            "SkySight.Username",
            "SkySight.Password",
            "SkySight.Login"
        )
        // The title is built through ProLabel from prefPilotSkySight; refreshLoginState rebuilds
        // it the same way.
        skySightToggle.setTitle(ProLabel.get(requireContext(), R.string.prefPilotSkySight, false))
        skySightToggle.setOnPreferenceClickListener {
            // Shows the three login items that updateSkySightToggle hides.
            for (key in skySightLogin) {
                findPreference<Preference>(key)?.setVisible(true)
            }
            true
        }
        skySightToggle.summary = getSkySightSummary()

        val skySightUser = findPreference<EditTextPreference>(AppConfig.skySightUsername.key)!!
        with(skySightUser) {
            setOnBindEditTextListener {
                it.inputType = InputType.TYPE_CLASS_TEXT
            }
            setOnPreferenceChangeListener { _, newValue ->
                summary = newValue as String?
                AppConfig.skySightUsername.set(newValue as String)
                // The toggle summary includes the user name, so it is rebuilt on each user name
                // change.
                skySightToggle.summary = getSkySightSummary()
                true
            }
        }

        val skySightPass = findPreference<EditTextPreference>(AppConfig.skySightPassword.key)!!
        with(skySightPass) {
            setOnBindEditTextListener {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            setOnPreferenceChangeListener { _, newValue ->
                summary = maskPassword(newValue as String?)
                AppConfig.skySightPassword.set(newValue as String)
                true
            }
            setOnPreferenceClickListener {
                text = ""
                false
            }
        }

        skySightUser.text = AppConfig.skySightUsername.get()
        skySightUser.summary = AppConfig.skySightUsername.get()
        skySightPass.summary = maskPassword(AppConfig.skySightPassword.get())

        val skySightLoginButton = findPreference<Preference>("SkySight.Login")!!
        // Draws the button from SkySightSession.token; its click handler only redraws it and the
        // toggle summary.
        refreshSkySightLogin()
        skySightLoginButton.setOnPreferenceClickListener {
            refreshSkySightLogin()
            skySightToggle.summary = getSkySightSummary()
            true
        }

        // Runs last, so the toggle's visibility follows AppConfig.isSkySightEnabled and the login
        // items start hidden.
        updateSkySightToggle()
    }

    fun getSkySightSummary(): String {
        val username = AppConfig.skySightUsername.get()
        val status = getString(R.string.prefSkySightCollapsedSummary)
        // Example: user name "ann" gives "ann (status)", and an empty name gives just "(status)",
        // where status is the collapsed-summary string.
        return if (username.isNotEmpty()) "$username ($status)" else "($status)"
    }

    /** Logs in with the account of the page, as the legacy LoginRunnable did: the token stored, or the login error shown. */
    fun login() = launch {
        // The blocking login call runs on the IO dispatcher; any exception is logged and turned
        // into AuthResult.ERROR, so the code below always gets a result.
        val result = withContext(Dispatchers.IO) {
            try { UserAccount.loginUser() } catch (e: Exception) { Logger.logErrorTagged("xclogin", "Exception occurred on login: $e"); AuthResult.ERROR }
        }
        // On OK the current AppConfig.accessToken value becomes the session, which marks the page
        // as logged in; FORBIDDEN shows the bad-credentials message and any other result shows the
        // generic one.
        if (result == AuthResult.OK) AppConfig.sollerelSession.set(AppConfig.accessToken.get(), false)
        else AlertDialog.Builder(requireContext())
            .setTitle(R.string.liveLoginErrorTitle)
            .setMessage(if (result == AuthResult.FORBIDDEN) R.string.liveLoginErrorMsgBadCredentials else R.string.liveLoginErrorMsgGeneric)
            .setPositiveButton(R.string.dlgOk, null)
            .show()
        refreshLoginState()
    }

    fun refreshLoginState() {
        // Logged in is judged only by a non-null session.
        val loggedIn = AppConfig.sollerelSession.get() != null
        findPreference<ButtonPreference>("SolleRel.Login")!!.also {
            it.setSummary(if (loggedIn) R.string.liveLogged else R.string.liveLoggedNot)
            it.buttonText = getString(if (loggedIn) R.string.liveLogoutAction else R.string.liveLoginAction)
            it.refresh()
        }

        findPreference<Preference>("SkySight.Toggle")?.also {
            // The SkySight title is rebuilt on each refresh as well.
            it.setTitle(ProLabel.get(requireContext(), R.string.prefPilotSkySight, false))
        }
        // This also hides the SkySight login items again, so any login or logout collapses them.
        updateSkySightToggle()
    }

    fun refreshSkySightLogin() {
        val loggedIn = SkySightSession.token != null
        findPreference<ButtonPreference>("SkySight.Login")!!.also {
            it.setSummary(if (loggedIn) R.string.prefSkySightLogged else R.string.prefSkySightLoggedNot)
            it.buttonText = getString(if (loggedIn) R.string.liveLogoutAction else R.string.liveLoginAction)
            it.refresh()
        }
    }

    fun updateSkySightToggle() {
        // The toggle is visible only while SkySight is enabled in AppConfig.
        val skySightValue = AppConfig.isSkySightEnabled()
        findPreference<Preference>("SkySight.Toggle")?.let {
            it.setVisible(skySightValue)
        }
        // The login items start collapsed; the toggle expands them.
        val skySightLogin = listOf(
            "SkySight.Username",
            "SkySight.Password",
            "SkySight.Login"
        )
        for (sky in skySightLogin) {
            findPreference<Preference>(sky)?.let { pref ->
                pref.setVisible(false)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the scope also cancels a login that is still running, before the fragment is
        // torn down.
        cancel(null)
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        fun maskPassword(password: String?): String {
            // Null and empty both give an empty summary; any other password gives the fixed
            // eight-character mask.
            return if (!password.isNullOrEmpty()) "********" else ""
        }
    }

    /**
     * Delegates to scope, which ties every launch in this class to MainScope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
