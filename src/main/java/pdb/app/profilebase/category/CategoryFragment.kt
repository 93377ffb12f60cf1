/*
 * Builds in code a column with a title bar (back arrow and name) above a RecyclerView.
 * onViewCreated connects the adapter's load-more to viewModel.pagedItems(categoryId) and collects
 * two flows while STARTED: categoryFlow sets the title, and pager.state clears the blur on
 * revealed profiles. It then loads the category; an empty id finishes the activity instead. A
 * click on a blurred profile goes to pager.showAdRevealPrompt, and a rewarded ad leads to
 * pager.sendRevealRequest. The outcome returns through pager.state.
 */
package pdb.app.profilebase.category

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.R
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.Subcategory
import unnamed.requestRewardedAd
import unnamed.OnItemClickListener
import unnamed.isTypeBlurred

/**
 * One category (route "/typology/category", argument "id", hosted by CategoryActivity): a title
 * bar with the category's name and the list of its profiles, paged as the user scrolls (the
 * profile cards of ProfileAdapter take profiles, not subcategories). Tapping a subcategory opens
 * its profile list, tapping a profile opens the profile; a profile whose type is blurred offers the
 * view model's reveal (by ad or premium) first.
 */
class CategoryFragment : Fragment(), OnItemClickListener {

    /**
     * Fragment-scoped, created on first use.
     */
    private val viewModel: CategoryViewModel by lazy {
        ViewModelProvider(this)[CategoryViewModel::class.java]
    }

    /**
     * Empty when the argument is missing, which onViewCreated treats as a reason to finish the
     * activity.
     */
    private val categoryId: String by lazy { requireArguments().getString("id").orEmpty() }

    private val adapter = ProfileAdapter()

    /**
     * Held only between onCreateView and onDestroyView, so the collector never writes to a
     * destroyed view.
     */
    private var titleView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Converts dp to pixels: at density 2.0 the 56 dp bar gets a minimum height of 112 px, and
        // the arrow gets 32 px of padding.
        val density = resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, pdb.app.base.R.color.content_bg))
        }
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = (56 * density).toInt()
        }
        val back = ImageView(context).apply {
            setImageResource(pdb.app.base.R.drawable.ic_back_arrow)
            val pad = (16 * density).toInt()
            setPadding(pad, pad, pad, pad)
            // Going through the dispatcher lets any registered back callbacks run before the
            // default back handling.
            setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        }
        val title = TextView(context).apply {
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, pdb.app.base.R.color.gray_01))
            maxLines = 1
        }
        titleView = title
        bar.addView(back, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the title all the width the arrow leaves.
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val list = RecyclerView(context).apply {
            id = View.generateViewId()
            layoutManager = LinearLayoutManager(context)
        }
        // Height 0 with weight 1 fills the height left below the bar.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 1 is the list only because the bar is added first in onCreateView; reordering
        // those addView calls breaks this cast.
        val list = (view as ViewGroup).getChildAt(1) as RecyclerView
        // The lambda gives the adapter its page source for this category; load-more is bound to
        // the view's lifecycle, not the fragment's.
        list.adapter = adapter.configureLoadMore(viewLifecycleOwner.lifecycle) {
            viewModel.pagedItems(categoryId)
        }
        adapter.callback = this

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Launched as a child so the title collector runs beside the reveal collector
                // below; both stop when the view drops below STARTED and restart on return.
                launch { viewModel.categoryFlow.collect { state -> state.result?.let { titleView?.text = it.name } } }
                // A revealed profile (or, once the user turns Pro, every blurred one) shows its type.
                viewModel.pager.state.filterNotNull().collect { event ->
                    adapter.snapshotItems().filterIsInstance<ProfileItem>()
                        .filter { if (event.unblurAll) it.isTypeBlurred() else it.id() == event.profile?.id() }
                        .ifEmpty { return@collect }.forEach { it.setPersonalityTypeBlurred(false) }
                    // The items were changed in place, not replaced, so every row is rebound. When
                    // no item matched, ifEmpty returns first and nothing is redrawn.
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // A missing id closes the screen instead of loading nothing.
        if (categoryId.isNotEmpty()) {
            viewModel.loadCategory(categoryId)
        } else {
            activity?.finish()
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (val item = adapter.getItemAt(position)) {
            is Subcategory -> Router.toSubcategory(item.id)
            is ProfileItem -> if (!item.isTypeBlurred()) Router.toProfile(item.id())
                // The card's reveal label tags the view byReveal.
                else viewModel.pager.showAdRevealPrompt(item, childFragmentManager, requireContext(), view.tag == R.id.byReveal) {
                    // Runs once the rewarded ad is earned; the reveal's result comes back as an
                    // event on pager.state, collected in onViewCreated.
                    requestRewardedAd(viewLifecycleOwner) { viewModel.pager.sendRevealRequest(true) }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view's title.
        titleView = null
    }
}
