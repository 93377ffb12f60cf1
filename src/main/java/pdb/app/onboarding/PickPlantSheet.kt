/*
 * Full-screen bottom sheet where the user picks a personality type, shown as a planet, from a
 * four-column grid, or skips. When the view is created it adds a skip label and a loading spinner
 * to the top bar, builds the adapter, and loads planets from the personality API. It preselects
 * the planet whose personality matches the "id" argument. Tapping a planet votes for it, replaces
 * the user's "Four Letter" personality in the cached user info, then passes the planet to
 * onPlantSelected and dismisses the sheet. Loading and selecting each keep their Job, so a new
 * request cancels the one still running.
 */
package pdb.app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.network.bean.Image
import pdb.app.onboarding.databinding.SheetPickPlantsBinding
import pdb.app.personality.api.Planet
import pdb.app.repo.Personality
import pdb.app.repo.analysis.VoteReqBody
import unnamed.AppPreferences
import unnamed.ErrorHandler
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PersonalityApi
import unnamed.PersonalityFactory
import unnamed.ServiceFactory
import unnamed.VoteApi
import unnamed.colorOf
import unnamed.dp
import unnamed.launchInLifecycle
import unnamed.planets
import unnamed.toPx

class PickPlantSheet : BaseBottomSheetDialogFragment(fullscreen = true), OnItemClickListener {
  companion object {
    /**
     * The MBTI value travels in the arguments under "id", while the callback is assigned directly
     * to the new instance's field.
     */
    fun show(fm: FragmentManager, mbti: String?, onSelected: ((Planet) -> Unit)?) =
      PickPlantSheet().apply {
        this.onPlantSelected = onSelected
        arguments = bundleOf("id" to mbti)
      }.show(fm, "PickPlantSheet")

  }

  /**
   * Receives the chosen planet, or a Planet with id "skip" and empty fields when the skip action
   * is used.
   */
  var onPlantSelected: ((Planet) -> Unit)? = null
  private var binding: SheetPickPlantsBinding? = null
  private var adapter: PlantsAdapter? = null
  private var plantsJob: Job? = null
  private var selectJob: Job? = null
  private var loadingView: LoadingView? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    binding = SheetPickPlantsBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding!!.apply {
      // If the dimension cannot be resolved, the padding falls back to 43dp on both sides.
      val padding = runCatching {
        resources.getDimensionPixelSize(R.dimen.plants_horizontal_margin)
      }.getOrNull() ?: 43.dp
      rvPlants.setPadding(padding, rvPlants.paddingTop, padding, rvPlants.paddingBottom)

      // skip button
      appTopBar.addActionView(PBDTextView(requireContext()).apply {
        id = pdb.app.common.R.id.tvCancel
        textSize = 17f
        setTextColor(colorOf(pdb.app.base.R.color.gray_03))
        setText(pdb.app.wording.R.string.common_skip)
        setPadding(16.dp, paddingTop, 16.dp, paddingBottom)
        setOnClickListener {
          // The skip flag is stored per user, keyed by the fixed prefix followed by the current
          // user id.
          AppPreferences.putBoolean(
            "skipMBTIKeyPrefix" + UserContext.currentUserId(),
            true
          )
          onPlantSelected?.invoke(Planet("skip", "", Image("")))
          dismissAllowingStateLoss()
        }
      })

      rvPlants.layoutManager = GridLayoutManager(requireContext(), 4)

      val loading = LoadingView(requireContext()).apply {
        visibility = View.GONE
        id = pdb.app.base.R.id.loadingView
        setColor(colorOf(pdb.app.base.R.color.solid_white_98))
      }
      loadingView = loading
      appTopBar.addActionView(
        loading, resources.getDimensionPixelSize(pdb.app.base.R.dimen.toolbar_height)
      )
      // The layout params exist only once addActionView has attached the spinner, so the end
      // margin is set after that call.
      loading.layoutParams = (loading.layoutParams as ViewGroup.MarginLayoutParams).apply {
        marginEnd = 12.toPx(context)
      }

      // If the lookup throws or yields null, skipping is allowed by default.
      val canSkip = runCatching {
        PrefKeys.canSkip(UserContext.getCurrent())
      }.getOrNull() ?: true
      adapter = PlantsAdapter(canSkip).also { it.callback = this@PickPlantSheet }
      rvPlants.adapter = adapter

      val mbti = requireArguments().getString("id")
      // Retry repeats the same load with the same MBTI argument.
      stateLayout.setOnErrorRetryClick { loadPlants(mbti) }
      loadPlants(mbti)
    }

    behavior?.apply {
      state = BottomSheetBehavior.STATE_EXPANDED
    }

  }

  private fun loadPlants(mbti: String?) {
    val adapter = adapter ?: return

    // Cancelling the previous job keeps an earlier load from overwriting the results of a retry.
    plantsJob?.cancel()
    plantsJob = launchInLifecycle {
      binding?.stateLayout?.setState(LoadState.LOADING)
      PersonalityApi
        .planets(ServiceFactory.retrofit().create(PersonalityApi::class.java))
        .map { it.results }
        .catch {
          withContext(Dispatchers.Main) {
            binding?.stateLayout?.setState(LoadState.ERROR)
          }
        }
        .collect { data ->
          if (data.isNullOrEmpty()) {
            binding?.stateLayout?.setState(LoadState.EMPTY)
            return@collect
          }

          adapter.refreshWithDiff(data)

          // The match ignores case, so an argument of "intj" selects an item whose personality is
          // "INTJ". A result of -1 leaves nothing selected.
          data.indexOfFirst { it.personality.equals(mbti, true) }.let {
            if (it > -1) {
              adapter.toggleSingleSelect(it)
            }
          }

          binding?.stateLayout?.setState(LoadState.SUCCESS)
        }
    }

  }

  private fun selectPlant(planet: Planet) {
    selectJob?.cancel()
    selectJob = launchInLifecycle {
      loadingView?.visibility = View.VISIBLE
      // With no current user, a vote error, or missing user info, the coroutine ends without
      // invoking the callback or dismissing. The completion handler still hides the spinner.
      val userContext = UserContext.getCurrent() ?: return@launchInLifecycle
      val result = ServiceFactory.retrofit().create(VoteApi::class.java).vote(
        userContext.getUserId(),
        VoteReqBody("1", planet.id)
      )
      if (ErrorHandler.hasError(result.error)) return@launchInLifecycle

      val userInfo = userContext.ensureUserInfoState().value
      ?: return@launchInLifecycle

      val personalities = userInfo.personalities?.toMutableList() ?: mutableListOf<Personality>()
      // Old "Four Letter" entries are removed first, so the list holds exactly one after the add.
      personalities.removeAll { it.system == "Four Letter" }
      personalities.add(PersonalityFactory.create(planet.id, planet.personality))

      userContext.setUserInfo(userInfo.copy(personalities = personalities.toList()), cache = true)

      onPlantSelected?.invoke(planet)
      dismissAllowingStateLoss()
    }
      .apply {
        // The handler runs on every completion, including cancellation by a newer selection and
        // early returns.
        invokeOnCompletion { loadingView?.visibility = View.GONE }
      }
  }

  override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
    val plantsAdapter = this.adapter ?: return
    // The item is highlighted before the vote request, so it stays selected even if the request
    // fails.
    plantsAdapter.toggleSingleSelect(position)
    selectPlant(plantsAdapter.getItem(position))
  }

  /**
   * The inset is applied as a top margin on the app top bar rather than on the passed view.
   */
  override fun setTopPadding(view: View, topMargin: Int) {
    val appTopBar = binding?.appTopBar ?: return
    val params = appTopBar.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = topMargin
    appTopBar.layoutParams = params
  }
}
