/*
 * Builds, entirely in code, a vertical, horizontally centred thank-you panel for premium members.
 * From top to bottom it holds a large optional top title, a green subtitle, a row of labels
 * followed by a days count, a member caption, a list of GratitudeUser rows and a pill-shaped
 * action button. The order of the addView calls in init fixes that stacking. Callers fill the
 * public child views directly and can hide the top title or the button through the setters.
 * Tapping the button opens the premium subscription screen on whichever activity is current.
 */
package pdb.app.fundation.premium

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.R
import pdb.app.base.wigets.BlockTouchRecyclerView
import pdb.app.base.wigets.LabelsView
import pdb.app.base.wigets.PBDTextView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.fundation.R.drawable
import pdb.app.wording.R.string
import unnamed.ContextHolder2
import unnamed.FontWeight2
import unnamed.clipToCircle
import unnamed.dp
import unnamed.getColorCompat
import unnamed.setTextAndVisibility

class PremiumDaysGratitudeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {
    val titleView: PBDTextView
    val topTitleView: PBDTextView
    val labelsView: LabelsView
    val daysView: PBDTextView
    val memberView: PBDTextView
    val userList: BlockTouchRecyclerView
    val actionButton: PBDTextView

    /**
     * One adapter is created per panel and attached to userList during init.
     */
    private val userAdapter = GratitudeUserAdapter()
    private var actionButtonEnabled = false
    private var topTitleEnabled = false

    companion object {
        /**
         * Looks up the current activity through ContextHolder2 and opens the subscription screen
         * on its supportFragmentManager. If there is no current activity, or it is not a
         * FragmentActivity, the call does nothing.
         */
        fun showPremiumServer(view: View) {
            ContextHolder2.currentActivity()
                ?.let { it as? FragmentActivity }
                ?.apply {
                    BillingSubscriberFragment.launcher
                        .show(
                            supportFragmentManager,
                            PremiumPowerPDBServer()
                        )
                }

        }
    }

    init {
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL
        titleView = PBDTextView(context).apply {
            this.id = R.id.tvTitle
            this.textSize = 14f
            this.text = context.getString(string.premium_pdb_server_you)
            val padding32 = 32.dp()
            this.setPadding(
                padding32,
                this.paddingTop,
                padding32,
                this.paddingBottom
            )
            this.setTextColor(context.getColorCompat(R.color.pbdgreen_04))
        }
        // The 24sp top title gets 32dp bottom padding, which spaces it from the smaller title
        // below it.
        topTitleView = PBDTextView(context).apply {
            this.id = View.generateViewId()
            this.textSize = 24f
            this.setFontWeight(FontWeight2.SemiBold)
            this.text = context.getString(string.premium_pdb_server_you)
            val padding32 = 32.dp()
            this.setPadding(
                padding32,
                this.paddingTop,
                padding32,
                padding32
            )
            this.setTextColor(context.getColorCompat(R.color.gray_02))
        }
        labelsView = LabelsView(context)
        // Horizontal padding of only 4dp keeps the days text close to the labels beside it in the
        // shared row.
        daysView = PBDTextView(context).apply {
            this.id = View.generateViewId()
            this.textSize = 20f
            this.setFontWeight(FontWeight2.SemiBold)
            this.text = context.getString(string.days)
            val padding4 = 4.dp()
            this.setPadding(padding4, this.paddingTop, padding4, this.paddingBottom)
            this.setTextColor(context.getColorCompat(R.color.pbdgreen_04))
        }
        memberView = PBDTextView(context).apply {
            this.id = generateViewId()
            this.textSize = 14f
            this.text = context.getString(string.premium_pdb_gratitude_memeber)
            val padding32 = 32.dp()
            this.setPadding(
                padding32,
                this.paddingTop,
                padding32,
                this.paddingBottom
            )
            this.setTextColor(context.getColorCompat(R.color.gray_04))
        }
        actionButton = PBDTextView(context).apply {
            this.id = generateViewId()
            this.clipToCircle()
            val padding32 = 32.dp()
            val padding13 = 13.dp()
            this.setPadding(
                padding32,
                padding13,
                padding32,
                padding13
            )
            this.setText(string.premium_power_pdb_server)
            this.textSize = 16f
            this.gravity = Gravity.CENTER
            this.setFontWeight(FontWeight2.SemiBold)
            this.setTextColor(context.getColorCompat(R.color.bg_02))
            this.setBackgroundResource(R.color.pbdgreen_04)
        }
        // Children are stacked in the order they are added, so reordering these calls reorders the
        // panel.
        addView(
            topTitleView, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        addView(
            titleView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        // The id is set before the row is built so the labels view carries an id when it is added.
        labelsView.id = View.generateViewId()
        addView(
            LinearLayout(context).apply {
                this.id = View.generateViewId()
                this.gravity = Gravity.CENTER
                this.orientation = HORIZONTAL
                addView(labelsView)
                addView(daysView)
            },
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 8.dp()
            }
        )
        addView(
            memberView, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 32.dp()
            }
        )
        userList = BlockTouchRecyclerView(context).apply {
            this.id = generateViewId()
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = userAdapter
            // The mask drawable is drawn as a foreground over all list rows.
            this.foreground = ContextCompat.getDrawable(context, drawable.fg_gratitude_mask)
            // A 145dp bottom padding with clipToPadding off lets rows draw into the padded area
            // under the mask instead of being cut off at the padding edge.
            this.setPadding(
                this.paddingLeft,
                this.paddingTop,
                this.paddingRight,
                145.dp()
            )
            this.clipToPadding = false
        }
        addView(
            userList, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = 8.dp()
            }
        )
        addView(
            actionButton, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = 32.dp()
                // This runs after topMargin is set, so the bottom margin is also 32dp. Likewise
                // marginEnd below copies the 24dp marginStart only because it is assigned after
                // it.
                bottomMargin = topMargin
                marginStart = 24.dp()
                marginEnd = marginStart
            }
        )
        // Every click goes through the shared companion helper, so the button needs no activity
        // reference of its own.
        actionButton.setOnClickListener {
            showPremiumServer(it)
        }
        // Both flags start true, matching the button and top title, which are visible after
        // construction.
        actionButtonEnabled = true
        topTitleEnabled = true
    }

    /**
     * isVisible set to false makes the button GONE, so it stops taking up space and the list
     * becomes the last visible child.
     */
    fun setActionButtonEnable(enabled: Boolean) {
        this.actionButtonEnabled = enabled
        actionButton.isVisible = enabled
    }

    fun setTopTitle(title: String?) {
        topTitleView.setTextAndVisibility(title)
    }

    /**
     * This controls visibility directly, so a later setTopTitle call may change the visibility
     * again depending on what setTextAndVisibility does.
     */
    fun setTopTitleEnable(enabled: Boolean) {
        this.topTitleEnabled = enabled
        topTitleView.isVisible = enabled
    }
}
