/*
 * Reverse-geocodes one location in English and uploads it as a GeoBody through GeoApi, all on the
 * IO dispatcher. Any exception inside is logged rather than thrown.
 */
package pdb.app

import android.location.Geocoder
import android.location.Location
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.repo.geo.GeoBody
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.GeoApi

/**
 * Sends the device position of the home screen to the server (PUT /api/v2/geo). Country and
 * region come from the platform geocoder; without them nothing is sent.
 */
object LocationReporter {
    suspend fun report(location: Location) {
        withContext(Dispatchers.IO) {
            runCatching {
                // Only the first match of the blocking getFromLocation is used. Without a Geocoder
                // service the address is null.
                val address = if (Geocoder.isPresent()) {
                    @Suppress("DEPRECATION")
                    Geocoder(AppContext.appContext(), Locale.ENGLISH)
                        .getFromLocation(location.latitude, location.longitude, 1)
                        ?.firstOrNull()
                } else {
                    null
                }
                val country = address?.countryName ?: return@runCatching
                // city may be null, and region falls back to the country name when adminArea is
                // missing.
                val body = GeoBody(
                    city = address.locality,
                    country = country,
                    lat = location.latitude,
                    lng = location.longitude,
                    region = address.adminArea ?: country,
                    useLocation = true
                )
                // The Retrofit service is created anew on each call.
                ApiProvider.retrofit().create(GeoApi::class.java).updateGeoRegion(body)
            }.onFailure {
                AppLogger.error(throwable = it)
            }
        }
    }
}
