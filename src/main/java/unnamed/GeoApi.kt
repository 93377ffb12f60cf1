/*
 * Retrofit endpoints for location: two reverse geocoding calls with absolute URLs, which bypass
 * the client's base URL, and one PUT that stores the user's region on the app's own API.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.geo.GeoBody
import pdb.app.repo.geo.GeoCodeReverseData
import pdb.app.repo.geo.GeoReverseNominatimData
import pdb.app.repo.user.UserRegionData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Query

interface GeoApi {
    @GET("https://geocode.maps.co/reverse")
    suspend fun reverseGeocodeMaps(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double
    ): GeoCodeReverseData

    /**
     * Fixed query parameters ask for GeoJSON output at zoom 10, and the header requests English
     * names.
     */
    @GET("https://nominatim.openstreetmap.org/reverse?format=geojson&zoom=10")
    @Headers("Accept-Language:en")
    suspend fun reverseGeocodeNominatim(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double
    ): GeoReverseNominatimData

    @PUT("/api/v2/geo")
    suspend fun updateGeoRegion(
        @Body geoBody: GeoBody
    ): Result<UserRegionData>
}
