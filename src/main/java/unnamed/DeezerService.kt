/*
 * Declares Retrofit endpoints for the Deezer web API. Each call takes a full URL through @Url:
 * track searches pass the string built by searchTrackUrl, while the info and chart calls fall back
 * to fixed default URLs.
 */
package unnamed

import pdb.app.repo.deezer.DeezerInfos
import pdb.app.repo.deezer.EditorialTracks
import pdb.app.repo.deezer.Tracks
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.URLEncoder

interface DeezerService {
    companion object DeezerUrlBuilder {
        /**
         * The query is form-encoded, so spaces become plus signs; stats sets the result limit, for
         * example stats 10 gives limit=10.
         */
        fun searchTrackUrl(query: String, stats: Int): String {
            return "https://api.deezer.com/search/track?q=${URLEncoder.encode(query, "UTF-8")}&order=RANKING&index=0&limit=${stats}"
        }
    }

    @GET
    suspend fun getTracks(
        @Url url: String
    ): Tracks

    @GET
    suspend fun getDeezerInfos(
        @Url url: String = "https://api.deezer.com/infos"
    ): DeezerInfos

    @GET
    suspend fun getEditorialTracks(
        @Url url: String = "https://api.deezer.com/editorial/0/charts"
    ): EditorialTracks
}
