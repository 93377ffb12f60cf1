/*
 * Requests a single location fix for a lifecycle owner and publishes it as LiveData, moving the
 * state through LOADING to SUCCESS or EMPTY. startLocation publishes a mock position at once if a
 * source is set. Otherwise it checks permission, the location service and a provider, then
 * registers a listener and launches a 2.5 s fallback coroutine. A real fix cancels the fallback
 * and stops updates. The fallback tries the last known location, then the shared cachedLocation if
 * it is under five minutes old, and the loading flag refuses overlapping starts until one path
 * finishes.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.wording.R

class LocationTracker(private val lifecycleOwner: LifecycleOwner) {

	companion object {
		
		/**
		 * Shared by all trackers. The listener and the fallback's last-known-location path write
		 * it, and the fallback reads it as a last resort.
		 */
		var cachedLocation: LocationSnapshot? = null
		
		/**
		 * When set and returning non-null, startLocation skips the permission, service and
		 * provider checks entirely.
		 */
		private var mockLocationSource: (() -> ValuePair<Double, Double>?)? = null
		
		fun setMockLocationSource(source: (() -> ValuePair<Double, Double>?)?) {
			this.mockLocationSource = source
		}
		
		/**
		 * Called from App.onCreate on flavours other than googlePlay only; [flags] names the
		 * flavour the trackers run under.
		 */
		fun start(flags: () -> Pair<*, *>) {
			// Only logs the flag pair and starts no tracking itself.
			Logger.debug("Location") { "start ${flags()}" }
		}
		
		/**
		 * Either fine or coarse permission is enough.
		 */
		fun hasLocationPermission(context: Context): Boolean =
			ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
	}
	
	/**
	 * Created lazily in startLocation and nulled by stopUpdates, so a start after a stop fetches
	 * the system service again.
	 */
	private var locationManager: LocationManager? = null
	
	/**
	 * Created once and then reused across starts, so removeUpdates is given the same instance that
	 * was registered.
	 */
	private var listener: LocationListener? = null
	
	private var job: Job? = null
	
	/**
	 * Set once a provider is chosen and cleared when a fix arrives or the fallback job completes.
	 * While it is set, startLocation returns false.
	 */
	private val loading = AtomicBoolean(false)
	
	private val mutableLocation = MutableLiveData<LocationState>(LocationState(null))
	
	val location: LiveData<LocationState> = mutableLocation
	
	init {
		// Unregisters the listener on destroy. The fallback job runs in lifecycleScope, which is
		// cancelled at the same point.
		lifecycleOwner.lifecycle.doOnDestroy { stopUpdates() }
	}
	
	@SuppressLint("MissingPermission")
	fun startLocation(context: Context): Boolean {
		
		// Example: a source returning (48.1, 11.5) publishes SUCCESS at the current time and
		// returns true without touching loading or the manager.
		mockLocationSource?.invoke()?.let { (latitude, longitude) ->
			mutableLocation.value = LocationState(Location("Mock").apply {
				this.latitude = latitude
				this.longitude = longitude
				this.time = System.currentTimeMillis()
			}, LoadState.SUCCESS)
			return true
		}
		
		// A false result means no request was made. A true result means a mock fix was published
		// or a request is in flight.
		if (loading.get()) return false
		
		if (!hasLocationPermission(context)) return false
		
		val locationManager = locationManager ?: (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).also { this.locationManager = it }

		// notify loading state
		mutableLocation.value = mutableLocation.value?.copy(state = LoadState.LOADING)
		
		
		
		// isLocationEnabled exists only from API 28, so older versions skip this check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !locationManager!!.isLocationEnabled) {
			
			mutableLocation.value = mutableLocation.value?.copy(state = LoadState.EMPTY)
			
			AppToast.showWarningMessage(AppContextProvider.context.getString(R.string.location_service_unavailable))
			
			return false
		}
		
		// choose best provider
		val provider = locationManager.getBestProvider(Criteria(), true)/** enable */
			.takeIf { !it.isNullOrEmpty() } ?: run {
			
			// Reached when getBestProvider, limited to enabled providers, returns null or empty.
			// Loading is still false here, so a later start can retry.
			mutableLocation.value = mutableLocation.value?.copy(state = LoadState.EMPTY)
			
			AppToast.showWarningMessage(AppContextProvider.context.getString(R.string.location_network_unavailable))
			
		return false }
		
		// ok ready
		loading.set(true)
		
		
		Logger.info("Location"){"start $provider location"}
		
		// request location for provider
		
		
		this.listener = this.listener ?: (object : LocationListener {
			// Publishes and caches the fix, cancels the fallback and clears loading. It then
			// unregisters, so updates stop after the first fix.
			override fun onLocationChanged(location: Location) {
				mutableLocation.value = LocationState(location, LoadState.SUCCESS)
				
				Logger.debug("Location") { "onLocationChanged $location" }
				
				cachedLocation = LocationSnapshot(location.latitude, location.longitude, location.time)
				
				job?.cancel()
				
				loading.set(false)
				
				stopUpdates()
			}
			
			// Uses the first location only; an empty list makes first() throw, which the catch
			// swallows. The platform default in super then passes each location to the
			// single-location handler, which also caches it.
			override fun onLocationChanged(locations: MutableList<Location>) {
				try {
					
					mutableLocation.value = LocationState(locations.first(), LoadState.SUCCESS)
					Logger.debug("Location") { "onLocationsChanged ${locations.first()}" }
					
					job?.cancel()
					
					loading.set(false)
					
					stopUpdates()
					
					super.onLocationChanged(locations)
				} catch (ignore: Throwable) {
				}
			}
			
			override fun onFlushComplete(requestCode: Int) {
				super.onFlushComplete(requestCode)
			}
			
			override fun onProviderDisabled(provider: String) {
				try {
					Logger.debug("Location"){ "onProviderDisabled $provider" }
					super.onProviderDisabled(provider)
				} catch (cause: Throwable) {
				}
			}
			
			override fun onProviderEnabled(provider: String) {
				try {
					super.onProviderEnabled(provider)
				} catch (cause: Throwable) {
				}
			}
			
			override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
				try {
					super.onStatusChanged(provider, status, extras)
				} catch (cause: Throwable) {
				}
			}
		})
		
		// Asks for at least 2000 ms and 50 m between updates, though the listener unregisters
		// after the first.
		locationManager!!.requestLocationUpdates(provider, 2000 /*ms*/, 50f, this.listener!!)
		
		// fall back to the last known location after 2.5 seconds
		job?.cancel()
		// Races the listener: a real fix cancels this job before the delay ends.
		job = lifecycleOwner.lifecycleScope.launch {
			delay(2500)
			
			// locationManager is read again because stopUpdates may have nulled it, in which case
			// the lookup yields null.
			val location = this@LocationTracker.locationManager?.getLastKnownLocation(provider)
			
			if (location != null) {
				mutableLocation.value = LocationState(location, LoadState.SUCCESS)
				
				cachedLocation = LocationSnapshot(location.latitude, location.longitude, location.time)
				
				Logger.debug("Location"){"getLastKnownLocation $location"}
				
				stopUpdates()
				
			} else {
				stopUpdates()
				
				// no last known location, so use the cached location if it is newer than 5 minutes
				cachedLocation?.apply {
					
					// Example: a snapshot from 4 minutes ago (240000 ms) is under the 300000 ms
					// limit, while one from 6 minutes ago is not.
					if (System.currentTimeMillis() - this.time < 5 * 60 * 1000 /*5 min*/) {
						
						Logger.debug("Location"){"CachedLocation $this"}
						
						// The rebuilt location keeps the snapshot's original time, not the current
						// time.
						mutableLocation.value = mutableLocation.value?.copy(location = Location("Cache").also { location->
							
							location.latitude = this.latitude
							location.longitude = this.longitude
							location.time = this.time
							
						}, state = LoadState.SUCCESS)
					} else {
						
						// cached location is too old
						mutableLocation.value = mutableLocation.value?.copy(state = LoadState.EMPTY)
						
						AppToast.showWarningMessage(AppContextProvider.context.getString(R.string.location_empty))
					}
				} ?: run {
					
					// no cached location
					mutableLocation.value = mutableLocation.value?.copy(state = LoadState.EMPTY)
					
					AppToast.showWarningMessage(AppContextProvider.context.getString(R.string.location_empty))
				}
			}
		}.also {
			// Runs on both normal completion and cancellation, so loading is cleared on either
			// path.
			it.invokeOnCompletion { loading.set(false) }
		}
		
		return true
	}
	
	fun stopUpdates() {
		
		// Nulling the manager afterwards makes repeated calls do nothing.
		listener?.let { listener -> locationManager?.removeUpdates(listener) }
		
		locationManager = null
	}
}

/** The last fix kept across trackers: where and when (ms since epoch). */
data class LocationSnapshot(val latitude: Double, val longitude: Double, val time: Long)
