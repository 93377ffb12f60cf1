/*
 * Declares Retrofit suspend GET endpoints that fetch the summary sections shown on a discovery
 * screen: greeting, tabs, counts, quizzes, profiles, friends, chemistry, learning, footers and
 * personality area. Most calls take no arguments and return a single Result. The discover profiles
 * call pages through a cursor, and the footers call returns a ResultCursor list.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.repo.typology.BannerFooter
import pdb.app.repo.typology.ChemistryTabData
import pdb.app.repo.typology.DiscoverGreeting
import pdb.app.repo.typology.DiscoverSubcategoryData
import pdb.app.repo.typology.DiscoverTabsData
import pdb.app.repo.typology.HeadingCount
import pdb.app.repo.typology.LearningData
import pdb.app.repo.typology.MakeFriendsData
import pdb.app.repo.typology.PersonalityTabData
import pdb.app.repo.typology.QuizzesData
import pdb.app.repo.typology.TodayPersonalityAreaData
import pdb.app.repo.typology.TrendingProfilesData

import retrofit2.http.GET
import retrofit2.http.Query

interface SummaryApi {

    /**
     * All five values are required ints sent as query parameters, so the caller must supply each
     * one on every request.
     */
    @GET("/api/v2/summary/greeting")
    suspend fun getGreeting(
        @Query("hour") hour: Int,
        @Query("minute") minute: Int,
        @Query("dom") dom: Int,
        @Query("month") month: Int,
        @Query("dow") dow: Int
    ): Result<DiscoverGreeting>

    @GET("/api/v2/summary/discover")
    suspend fun getDiscover(): Result<DiscoverTabsData>

    @GET("/api/v2/summary/tabs_order")
    suspend fun getPersonalityTabsOrder(): Result<PersonalityTabData>

    @GET("/api/v2/summary/counts")
    suspend fun getHeadingCounts(): Result<HeadingCount>


    @GET("/api/v2/summary/quizzes")
    suspend fun getQuizzes(): Result<QuizzesData>

    //Profiles
    @GET("/api/v2/summary/discover_profiles")
    suspend fun getDiscoverSubcategory(
        @Query("nextCursor") nextCursor: String? = null,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<DiscoverSubcategoryData>>

    @GET("/api/v2/summary/trending_profiles")
    suspend fun getTrendingProfiles(): Result<TrendingProfilesData>

    @GET("/api/v2/summary/make_friends")
    suspend fun getMakeFriends(): Result<MakeFriendsData>

    @GET("/api/v2/summary/chemistry")
    suspend fun getChemistryTab(): Result<ChemistryTabData>

    @GET("/api/v2/summary/learning")
    suspend fun getLearning(): Result<LearningData>

    @GET("/api/v2/summary/footers")
    suspend fun getBannerFooters(): ResultCursor<List<BannerFooter>>

    /**
     * The id parameter is sent only when uid is non-null.
     */
    @GET("/api/v2/summary/personality_area/all")
    suspend fun getTodayPersonalityAll(@Query("id") uid: String? = null): Result<TodayPersonalityAreaData>
}
