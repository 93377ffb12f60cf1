/*
 * Debug settings screen that hosts a preference fragment, shows the advertising and Firebase
 * installation IDs with long-press copy, and reports back through result codes. The fragment
 * watches preference changes and sets the activity's flag when an endpoint key changes; finish()
 * turns that flag into result 912.
 */
package pdb.app.tweak

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceFragmentCompat
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.wigets.PBDTextView
import unnamed.AppContextProvider
import unnamed.ClipboardUtils
import com.google.firebase.installations.FirebaseInstallations
import unnamed.PullDimens

class TweaksActivity : AppCompatActivity() {

    /**
     * Set only by SettingsFragment's listener and read only in finish().
     */
    private var settingsChanged = false

    // Tells the caller that the API endpoint settings were changed
    override fun finish() {
        // Runs after any earlier setResult, so a 912 here replaces the 1010 set by the test-ad
        // button.
        if (settingsChanged) {
            setResult(912)
        }
        super.finish()
    }

    class SettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            // Paired with the unregister in onDestroyView, so callbacks stop once the fragment's
            // view is gone.
            preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // A key such as "api_domain" matches "_domain" and sets the flag; a null key fails
            // both checks.
            if (key?.contains("_domain") == true || key?.contains("apiIsStaging") == true) {
                (requireActivity() as TweaksActivity).settingsChanged = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        PullDimens.attach(this)

        with(findViewById<PBDTextView>(R.id.tvAdID)) {
            lifecycleScope.launch {
                // The advertising ID lookup blocks, so it runs on the IO dispatcher; any exception
                // becomes null text instead of crashing.
                text = withContext(Dispatchers.IO) {
                    runCatching { AdvertisingIdClient.getAdvertisingIdInfo(AppContextProvider.context()).id }.getOrNull()
                }
            }
            setOnClickListener {
                MobileAds.openAdInspector(this@TweaksActivity) {}
            }
            setOnLongClickListener {
                // Copies whatever text is shown, which may be empty if the lookup failed or has
                // not finished.
                ClipboardUtils.copy(this@TweaksActivity, text.toString())
                AppToast.showSuccessMessage("Copied your AD_ID")
                true
            }
        }

        findViewById<View>(R.id.tvTestAd).setOnClickListener {
            setResult(1010)
            finish()
        }

        with(findViewById<TextView>(R.id.tvFirebaseID)) {
            setOnLongClickListener {
                ClipboardUtils.copy(this@TweaksActivity, text.toString())
                AppToast.showSuccessMessage("Copied your FirebaseID")
                true
            }
            // Completes asynchronously; on failure the text stays unchanged and the exception
            // message, if any, is shown as an error toast.
            FirebaseInstallations.getInstance().id.addOnCompleteListener {
                if (it.isSuccessful) {
                    text = it.result
                }
                it.exception?.let {
                    it.printStackTrace()
                    it.message?.let { AppToast.showErrorMessage(it) }
                }
            }
        }

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
