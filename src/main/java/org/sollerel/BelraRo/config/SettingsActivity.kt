package org.sollerel.BelraRo.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R

/**
 * The settings screen: hosts the settings pages (config.frags). It opens the page named in
 * [EXTRA_PAGE] (a fragment class name, simple or full) with the intent's extras as arguments
 * (e.g. [EXTRA_SCROLL_TO]), else the root page listing all pages.
 */
class SettingsActivity : BaseActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        // A fixed id lets fragment transactions target the container and lets pages be restored
        // into it after recreation.
        container.id = R.id.settingsContainer
        setContentView(container)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // the title follows the page shown, on Up and on the back key
        showPageTitle()
        supportFragmentManager.addOnBackStackChangedListener { showPageTitle() }
        // After recreation the fragment manager restores the pages itself, so they are only added
        // on first create.
        if (savedInstanceState == null) {
            val page = intent.getStringExtra(EXTRA_PAGE)
            val fragment = if (page.isNullOrEmpty()) RootFragment() else createPage(page)
            // All intent extras become the page's arguments, EXTRA_PAGE included.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.settingsContainer, fragment).commit()
        }
    }

    private fun createPage(name: String): Fragment {
        // A name with a dot is taken as a full class name; e.g. "MapPage" becomes
        // "org.sollerel.BelraRo.config.frags.MapPage".
        val className = if (name.contains('.')) name else "$PAGES_PACKAGE.$name"
        // An unknown class name makes instantiate throw.
        return supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val name = pref.fragment ?: return false
        val fragment = createPage(name)
        fragment.arguments = pref.extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.settingsContainer, fragment)
            .addToBackStack(pref.title.toString())
            .commit()
        return true
    }

    /** The title of the page shown: the root page's, else the one its back stack entry is named with. */
    private fun showPageTitle() {
        val count = supportFragmentManager.backStackEntryCount
        // An empty back stack means the root page or the page opened by the intent, which is never
        // put on the stack.
        if (count == 0) setTitle(R.string.prefSettingsTitle)
        else title = supportFragmentManager.getBackStackEntryAt(count - 1).name
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up pops one page like the back key; on the first page it closes the screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
        return true
    }

    /** The root page: one entry a settings page; the testing pages only when enabled. */
    class RootFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences_root, rootKey)
            // Hidden rather than removed; a key missing from the XML is simply skipped.
            findPreference<Preference>("_page.extra")?.isVisible = AppConfig.showExtraPreferences()
            findPreference<Preference>("_page.devel")?.isVisible = AppConfig.showDevelPreferences()
        }
    }

    companion object {
        const val EXTRA_PAGE = "page"
        const val EXTRA_SCROLL_TO = "openFragmentScrollTo"
        const val PAGES_PACKAGE = "org.sollerel.BelraRo.config.frags"

        /** Opens the settings at [page] (null = the root page), scrolled to the setting [scrollTo]. */
        @JvmStatic
        @JvmOverloads
        fun open(context: Context, page: String? = null, scrollTo: String? = null) {
            val intent = Intent(context, SettingsActivity::class.java)
            if (page != null) intent.putExtra(EXTRA_PAGE, page)
            if (scrollTo != null) intent.putExtra(EXTRA_SCROLL_TO, scrollTo)
            context.startActivity(intent)
        }
    }
}
