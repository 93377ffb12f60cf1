/*
 * Runs the subcategory step of onboarding. submitCategories saves the chosen categories, records
 * whether the IRL step follows, and loads their subcategories. submitSubcategories saves the
 * categories again with the chosen subcategories and clears the interest-selection flag. Both run
 * in a coroutine and publish progress through one MutableStateFlow of UiState, where each update
 * copies the current value and changes one ChangeTracker field. Any failure is logged and sets the
 * matching field to ERROR.
 */
package pdb.app.onboarding.subcategory

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserViewModel
import pdb.app.network.IRLSettings
import pdb.app.onboarding.api.CategoryIDSBody
import pdb.app.onboarding.api.SubcategoryIDSBody
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.profile.Subcategory
import unnamed.ApiService
import unnamed.AppLogger
import unnamed.ChangeTracker
import unnamed.LoadState
import unnamed.ServiceFactory
import unnamed.createEmptyState
import unnamed.checkError
import unnamed.withValue

class SubcategoryOnboardingViewModel() : UserViewModel() {
	/**
	 * The Retrofit service is created on first use, not when the view model is built.
	 */
	private val apiLazy = lazy {
		ServiceFactory.retrofit().create(ApiService::class.java)
	}
	private val apiService: ApiService
		get() = apiLazy.value

	/**
	 * The subcategories of the submitted categories with their load state, the state of the
	 * subcategory submit, and whether the IRL step follows (the user's IRL tab is on).
	 */
	data class UiState(
		val subcategories: ChangeTracker<Pair<LoadState, List<Subcategory>>?> = ChangeTracker.createEmptyState(),
		val submitState: ChangeTracker<LoadState?> = ChangeTracker.createEmptyState(),
		val hasNextStep: ChangeTracker<Boolean?> = ChangeTracker.createEmptyState(),
	)

	private val uiState = MutableStateFlow(
		UiState()
	)
	val uiStateFlow: StateFlow<UiState> = uiState
	/**
	 * Reads the latest value, so each copy builds on updates made earlier in the same coroutine.
	 */
	private val state get() = uiState.value

	fun submitCategories(ids: Array<String>) {
		launch {
			try {
				uiState.value = state.copy(
					subcategories = state.subcategories.withValue(
						Pair(LoadState.LOADING, listOf())
					)
				)

				val response =
					apiService.submitCategories(CategoryIDSBody(ids.toList()))
				checkError(response.error)
				// hasNextStep is set before the subcategories load, so it keeps its value even if
				// the later subcategory request fails.
				uiState.value = state.copy(
					hasNextStep = state.hasNextStep.withValue(response.data.irl)
				)
				// Keep the cached IRL settings in sync with the server's answer
				userContext.updateUserConfigState {
					it.copy(
						irlSettings = it.irlSettings?.copy(response.data.irl)
							?: IRLSettings(response.data.irl, response.data.irl)
					)
				}

				val subcategoriesResponse =
					apiService.getSubcategories(CategoryIDSBody(ids.toList()))
				checkError(subcategoriesResponse.error)
				// A null result becomes an empty list, so SUCCESS never carries null.
				val result = subcategoriesResponse.data.result ?: listOf()
				uiState.value = state.copy(
					subcategories = state.subcategories.withValue(
						Pair(LoadState.SUCCESS, result)
					)
				)
			} catch (ex: Throwable) {
				AppLogger.error("SubcategoryOnboarding", ex)
				uiState.value = state.copy(
					subcategories = state.subcategories.withValue(
						Pair(LoadState.ERROR, listOf())
					)
				)
			}
		}
	}

	fun submitSubcategories(catIds: List<String>, ids: List<String>) {
		launch {
			try {
				uiState.value = state.copy(
					submitState = state.submitState.withValue(
						LoadState.LOADING
					)
				)

				// The categories are sent again first; if that call fails, the subcategories are
				// not submitted.
				val response =
					apiService.submitCategories(CategoryIDSBody(catIds))
				checkError(response.error)

				val subcategoriesResponse =
					apiService.submitSubcategories(SubcategoryIDSBody(ids))
				checkError(subcategoriesResponse.error)

				uiState.value = state.copy(
					submitState = state.submitState.withValue(LoadState.SUCCESS)
				)
				// Runs only after SUCCESS is published; without onboarding data, a new one is
				// built with all four flags false.
				userContext.updateUserInfo {
					it.copy(
						onBoarding = it.onBoarding?.copy(
							needInterestsSelecting = false
						) ?: UserOnboarding(false, false, false, false)
					)
				}
			} catch (ex: Throwable) {
				AppLogger.error("SubcategoryOnboarding", ex)
				uiState.value = state.copy(
					submitState = state.submitState.withValue(
						LoadState.ERROR
					)
				)
			}
		}
	}
}
