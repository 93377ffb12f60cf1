/*
 * Declares the onboarding HTTP endpoints as a Retrofit interface whose suspend methods Retrofit
 * implements and callers invoke from coroutines. Each method maps to one GET or POST path. POST
 * methods send their argument as the request body through @Body, and getPersonalityIntro fills the
 * {id} path segment from its argument. Responses come back wrapped in ResultCursor for list
 * endpoints, in NoDataResult for the subcategory submission, and in Result otherwise.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.onboarding.api.BubbleReqBody
import pdb.app.onboarding.api.CategoryIDSBody
import pdb.app.onboarding.api.ExperienceResData
import pdb.app.onboarding.api.GenderBody
import pdb.app.onboarding.api.Ids
import pdb.app.onboarding.api.OnboardingBubbleConfig
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.onboarding.api.OnboardingConfigs
import pdb.app.onboarding.api.PersonalityIntroData
import pdb.app.onboarding.api.SendBubbleResult
import pdb.app.onboarding.api.SubcategoryIDSBody
import pdb.app.onboarding.api.SubmitCategoriesData
import pdb.app.repo.Personality
import pdb.app.repo.profile.Subcategory
import pdb.app.repo.user.GenderStatusData

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 注册新用户
 */
interface ApiService {

    /**
     * mbti列表
     */
    @GET("/api/v2/onboarding/mbti")
    suspend fun getMbtiList(): ResultCursor<List<Personality>>

    /**
     * mbti详情
     */
    @GET("/api/v2/personalities/{id}/intro")
    suspend fun getPersonalityIntro(@Path("id") id: String): Result<PersonalityIntroData>

    /**
     * 发送 bubble
     */
    @POST("/api/v2/onboarding/bubbles/send")
    suspend fun sendBubble(@Body message: BubbleReqBody): Result<SendBubbleResult>

    @GET("/api/v2/onboarding/interests/categories")
    suspend fun getInterestCategories(): ResultCursor<List<OnboardingCategory>>

    /**
     * This is a POST, so the category IDs travel in the request body. It takes the same
     * CategoryIDSBody as submitCategories.
     */
    @POST("/api/v2/onboarding/interests/subcategories/queries")
    suspend fun getSubcategories(@Body catIds: CategoryIDSBody): ResultCursor<List<Subcategory>>

    @POST("/api/v2/onboarding/app_experience")
    suspend fun getAppExperience(@Body id: Ids): Result<ExperienceResData>

    /**
     * This uses the same path as getInterestCategories, and only the HTTP method differs: the GET
     * reads the categories and this POST sends IDs.
     */
    @POST("/api/v2/onboarding/interests/categories")
    suspend fun submitCategories(@Body body: CategoryIDSBody): Result<SubmitCategoriesData>

    @GET("/api/v2/onboarding/configs")
    suspend fun getOnboardingConfigs(): Result<OnboardingConfigs>

    @GET("/api/v2/onboarding/bubbles/config")
    suspend fun getBubbleConfig(): Result<OnboardingBubbleConfig>

    /**
     * This is the subcategory query path without the trailing /queries. No data payload is read
     * back.
     */
    @POST("/api/v2/onboarding/interests/subcategories")
    suspend fun submitSubcategories(@Body body: SubcategoryIDSBody): NoDataResult

    /**
     * A separate v3 path that returns the same list shape as getInterestCategories.
     */
    @GET("/api/v2/onboarding/interests/categories/v3")
    suspend fun getInterestCategoriesV3(): ResultCursor<List<OnboardingCategory>>

    @POST("/api/v2/onboarding/gender")
    suspend fun updateGender(@Body body: GenderBody): Result<GenderStatusData>

}
