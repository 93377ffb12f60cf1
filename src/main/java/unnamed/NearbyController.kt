package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Location gate of the nearby tab. Built with its fragment (the permission launcher must be
 * registered before the fragment is created); dismissEmptyLocation clears the empty-location state
 * and asks for location when it is not granted yet.
 */
class NearbyController(
    private val fragment: Fragment,
    private val dismissBlock: () -> Unit,
    private val allowLocationBlock: () -> Unit,
) {
    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.any { it }) {
            allowLocationBlock()
        }
    }

    private fun hasLocation(): Boolean {
        val context = fragment.requireContext()
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun dismissEmptyLocation() {
        dismissBlock()
        if (hasLocation()) {
            allowLocationBlock()
        } else {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }
    }
}

/** Sets a fragment result under key with the arguments that block writes. */
fun putFragmentResult(fragmentManager: FragmentManager, key: String, block: Bundle.() -> Unit) {
    fragmentManager.setFragmentResult(key, Bundle().apply(block))
}
