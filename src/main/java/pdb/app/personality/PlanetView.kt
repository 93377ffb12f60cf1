/*
 * Builds a personality tile: a circular avatar showing either a photo or an emoji, with a ring and
 * a compatibility badge over it and the name and archetype text below. The constructor creates
 * every child once and sizes it from the screen width. bind fills the children from a Planet and
 * picks the ring and badge style. bind can run again on the same view, so it resets what it
 * touches. Until bind runs, planet is null and a click does nothing.
 */
package pdb.app.personality

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.personality.api.Planet
import unnamed.FontWeight2
import com.bumptech.glide.RequestBuilder
import unnamed.clipToCircle
import unnamed.dp
import unnamed.dpFloat
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.setTextAndVisibility
import unnamed.spToPx
import unnamed.withAlpha

/**
 * clickAutoRouter decides whether a click opens the bound personality. needGap decides whether a
 * right padding of 3.2% of the screen width separates this tile from its neighbour.
 */
class PlanetView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0, clickAutoRouter: Boolean = true, needGap: Boolean = true) : android.widget.RelativeLayout(context, attributeSet, style) {

    init {
        // The ring and badge are moved past the avatar with translations, so children must draw
        // outside this view's bounds and padding instead of being clipped.
        clipChildren = false
        clipToPadding = false
    }

    val emojiView = PBDTextView(context)
    val avatarContainer = FrameLayout(context)
    val avatarImage: PDBImageView = PDBImageView(context)
    val ringImage = PDBImageView(context)
    val badgeView = PBDTextView(context)
    val nameView = PBDTextView(context).apply {
        id = View.generateViewId()
    }
    val archTypeView = PBDTextView(context).apply {
        id = View.generateViewId()
        textSize = 12f
        gravity = Gravity.CENTER
        maxLines = 1
        // MARQUEE only scrolls while the view is selected; otherwise a long archetype is cut to
        // one line.
        ellipsize = TextUtils.TruncateAt.MARQUEE
        setTextColor(
            getColorCompat(
                context,
                R.color.gray_02
            ).withAlpha(0.7f)
        )
    }
    /**
     * bind sets this and the click listener reads it at click time, so a click routes to the most
     * recently bound planet.
     */
    var planet: Planet? = null

    init {
        // The 4dp top padding leaves room for the ring, which is moved 4dp up below.
        setPadding(
            paddingLeft,
            4.dp,
            paddingRight,
            paddingBottom
        )
        // Sizes are fractions of the screen width. On a 1080px screen, text width w is 207, avatar
        // imageW is 172 and gap marginW is 34, or 0 without needGap.
        val w = (context.resources.displayMetrics.widthPixels * 0.192f).toInt()
        val imageW = (context.resources.displayMetrics.widthPixels * 0.16f).toInt()
        val marginW = if (needGap) {
            (context.resources.displayMetrics.widthPixels * 0.032f).toInt()
        } else {
            0
        }
        avatarContainer.clipToCircle()
        avatarContainer.setBackgroundColor(
            getColorCompat(
                context,
                R.color.bg_04
            ).withAlpha(0.7f)
        )
        avatarContainer.id = View.generateViewId()
        addView(
            avatarContainer,
            LayoutParams(
                imageW,
                imageW,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // Centres the avatar within the w-wide text column: (207 - 172) / 2 = 17px on a
                // 1080px screen.
                marginStart = (w - imageW) / 2
            }
        )
        // The ring is 8dp larger than the avatar so it frames it. It is added after the avatar, so
        // it draws on top.
        addView(
            ringImage,
            LayoutParams(
                imageW + 8.dp,
                imageW + 8.dp,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        )
        ringImage.translationY = (-4).dpFloat
        ringImage.translationX = 2.dpFloat
        avatarContainer.addView(
            avatarImage,
            FrameLayout.LayoutParams(
                imageW,
                imageW,
            )
        )
        emojiView.textSize = 28f
        // The line height matches the 28sp emoji scaled by 1.4 (28 × 1.4 = 39.2), converted to
        // pixels.
        emojiView.setLineHeight(spToPx(39.2, context))
        emojiView.setTextColor(Color.BLACK)
        avatarContainer.addView(
            emojiView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        nameView.gravity = Gravity.CENTER
        nameView.textSize = 14f
        nameView.setFontWeight(FontWeight2.SemiBold)
        nameView.setTextColor(getColorCompat(context, R.color.gray_02))
        addView(
            nameView,
            LayoutParams(
                w,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // The BELOW rules chain avatar, name and archetype vertically, so these views need
                // the ids generated for them.
                addRule(BELOW, avatarContainer.id)
                topMargin = dpToPx(8, context)
            }
        )
        addView(
            archTypeView,
            LayoutParams(
                w,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                addRule(BELOW, nameView.id)
                topMargin = dpToPx(2, context)
            }
        )
        // The gap becomes right padding, which spaces adjacent tiles by marginW while the content
        // keeps its width w.
        setPadding(paddingLeft, paddingTop, marginW, paddingBottom)
        badgeView.gravity = Gravity.CENTER
        badgeView.textSize = 8f
        // The badge is aligned to the avatar's bottom and pushed 8dp lower, so it sits partly
        // below the circle. The X shift of half the gap moves it left, for example by 17px when
        // marginW is 34.
        badgeView.translationY = 8.dpFloat
        badgeView.translationX = -marginW / 2f
        badgeView.clipToCircle()
        badgeView.setPadding(
            6.dp,
            2.5.dp,
            6.dp,
            2.5.dp,
        )
        badgeView.setFontWeight(FontWeight2.SemiBold)
        addView(
            badgeView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(CENTER_HORIZONTAL)
                addRule(ALIGN_BOTTOM, avatarContainer.id)
            }
        )
        // The listener is installed only when clickAutoRouter is true; otherwise this view sets
        // none.
        if (clickAutoRouter) {
            this.setOnClickListener {
                planet?.apply {
                    Router.toPersonality(
                        id = id,
                        typeName = personality,
                    )
                }
            }
        }
    }

    private val interceptor by lazyNone {
        DecelerateInterpolator()
    }

    /**
     * The same children are reused on every call, so each branch rewrites the background,
     * visibilities and colours it may have changed before. The caller supplies the Glide request
     * builder, so loading options come from it.
     */
    fun bind(
        planet: Planet,
        glideRequest: RequestBuilder<Drawable>,
        showEmoji: Boolean,
    ) {
        this.planet = planet
        nameView.text = planet.personality
        archTypeView.text = planet.archType
        if (showEmoji) {
            emojiView.setTextAndVisibility(planet.emoji)
            // This branch restores the tinted background that the non-emoji branch clears, since a
            // reused view may have gone through either.
            avatarContainer.setBackgroundColor(
                getColorCompat(
                    context,
                    R.color.bg_04
                ).withAlpha(0.7f)
            )
        } else {
            emojiView.visibility = View.GONE
            avatarContainer.background = null
        }
        // The photo shows only when the emoji does not, so the visibility that
        // setTextAndVisibility leaves on emojiView decides the avatar mode.
        avatarImage.visibility =
            if (emojiView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        badgeView.setTextAndVisibility(planet.compatibilityV2)
        // The ring starts hidden and is turned back on only for the "me" and "high" highlights.
        ringImage.visibility = View.GONE
        // A hidden badge keeps its previous background and text colour; these are rewritten only
        // while the badge is visible.
        if (badgeView.visibility == View.VISIBLE) {
            // "me" gets its own ring, bg_02 text and a gray_02 to gray_03 gradient. "high" gets
            // the other ring, white text and a purple_03 to bubble gradient. Any other value gets
            // no ring and the same white-on-purple badge.
            badgeView.background = when (planet.highlighted) {
                "me" -> {
                    ringImage.visibility =
                        if (badgeView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    ringImage.setImageResource(R.drawable.border_planet_me_ring)
                    badgeView.setTextColor(
                        getColorCompat(
                            context,
                            R.color.bg_02
                        )
                    )
                    GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(
                            getColorCompat(context, R.color.gray_02),
                            getColorCompat(context, R.color.gray_03),
                        )
                    )
                }

                "high" -> {
                    ringImage.visibility =
                        if (badgeView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    ringImage.setImageResource(R.drawable.border_plant_other_ring)
                    badgeView.setTextColor(
                        getColorCompat(
                            context,
                            R.color.white,
                        )
                    )
                    GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(
                            getColorCompat(context, R.color.purple_03),
                            getColorCompat(context, R.color.bubble),
                        )
                    )
                }

                else -> {
                    ringImage.visibility = View.GONE
                    badgeView.setTextColor(
                        getColorCompat(
                            context,
                            R.color.white,
                        )
                    )
                    GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(
                            getColorCompat(context, R.color.purple_03),
                            getColorCompat(context, R.color.bubble),
                        )
                    )
                }
            }
        }

        // The photo is loaded on every call, even when the emoji hides avatarImage.
        glideRequest
            .load(planet.image.picURL)
            .into(avatarImage)

    }

    /**
     * Only the name is recoloured; archTypeView keeps gray_02 at 70% alpha.
     */
    fun setTextColor(color: Int) {
        nameView.setTextColor(color)
    }
}
