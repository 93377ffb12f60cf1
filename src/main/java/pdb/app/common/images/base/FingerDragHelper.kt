/*
 * A FrameLayout that lets the user drag the shown image vertically to dismiss it. It takes over a
 * one-finger move once the move passes twice the touch slop and the visible child is not zoomed
 * in. moveDrag then scrolls the content by the finger offset, clamped to ±500 px, and reports that
 * offset to the alpha listener. On release, settleDrag either calls onPreExitListener or animates
 * the offset back to zero. dispatchTouchEvent feeds every event into a VelocityTracker that is
 * recreated on each down.
 */
package pdb.app.common.images.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import pdb.app.common.images.base.photoview.PhotoView
import unnamed.DensityUtils
import unnamed.Interpolators

class FingerDragHelper @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	var imageView: SubsamplingScaleImageViewDragClose? = null
	var photoView: PhotoView? = null

	// 触摸处理
	private var touchSlop = 0
	private var downY = 0f
	private var dragOffset = 0f
	/**
	 * This value is added to each new drag. Only the reset animation writes to it, and that
	 * animation ends at 0.
	 */
	private var savedOffset = 0f
	private var velocityTracker: VelocityTracker? = null
	private var activePointerId = MotionEvent.INVALID_POINTER_ID
	private var maxFlingVelocity = 0f

	private var animating = false
	private var alphaChangeListener: OnAlphaChangeListener? = null
	var onPreExitListener: (() -> Unit)? = null

	var exitTransitionCall: ExitTransitionCall?
		get() = null
		set(value) {}

	init {
		initConfiguration()
	}

	fun setOnAlphaChangeListener(listener: OnAlphaChangeListener?) {
		alphaChangeListener = listener
	}

	fun initConfiguration() {
		ViewConfiguration.get(context).let {
			touchSlop = it.scaledTouchSlop
			maxFlingVelocity = it.scaledMaximumFlingVelocity.toFloat()
		}
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		// The children must be in this order. A missing child or a child of a different type makes
		// the cast throw.
		imageView = getChildAt(0) as SubsamplingScaleImageViewDragClose
		photoView = getChildAt(1) as PhotoView
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		// ANDing the action with actionMasked leaves only the masked action, so pointer-index bits
		// are dropped.
		when (ev.action and ev.actionMasked) {
			MotionEvent.ACTION_DOWN -> downY = ev.rawY
			MotionEvent.ACTION_MOVE -> {
				if (photoView?.visibility == View.VISIBLE) {
					val view: PhotoView = photoView ?: return false
					// The 0.001 margin absorbs float error. Any zoom above minimum leaves the
					// gesture to PhotoView for panning.
					if (view.scale > view.minimumScale + 0.001f) {
						return false
					}
					// The layout intercepts only when maxTouchCount is 0 or 1 and the vertical
					// move passes twice the slop. For example, a 16 px slop needs more than 32 px.
					return if (view.maxTouchCount == 0 || view.maxTouchCount == 1) if (abs(
							ev.rawY - downY
						) > touchSlop * 2
					) {
						true
					} else {
						false
					} else false
				} else if (imageView?.visibility == View.VISIBLE) {
					val view = imageView ?: return false
					// A zoomed image can still be dragged when canDragToClose() is true.
					if (view.scale > view.imageMinScale + 0.001f && !view.canDragToClose()) {
						return false
					}
					if (view.maxTouchCount == 0 || view.maxTouchCount == 1) {
						if (abs(ev.rawY - downY) > touchSlop * 2) {
							return true
						}
					}
				} else {
					return false
				}
			}
			else -> return false
		}
		return false
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.action and event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				downY = event.rawY
				if (photoView?.visibility == VISIBLE) {
					moveDrag(event)
					return true
				} else if (imageView?.visibility == VISIBLE) {
					moveDrag(event)
				}
			}
			MotionEvent.ACTION_MOVE -> {
				// The pointer id read here is the one yVelocity queries.
				activePointerId = event.getPointerId(event.actionIndex)
				if (photoView?.visibility == VISIBLE) {
					moveDrag(event)
					return true
				} else if (imageView?.visibility == VISIBLE) {
					moveDrag(event)
				}
			}
			MotionEvent.ACTION_UP -> settleDrag()
		}
		return true
	}

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		// Each gesture starts with a fresh tracker and no pointer id, so yVelocity stays 0 until a
		// MOVE sets the id.
		if (ev.action == MotionEvent.ACTION_DOWN) {
			velocityTracker?.recycle()
			velocityTracker = null
			activePointerId = MotionEvent.INVALID_POINTER_ID
			velocityTracker = VelocityTracker.obtain()
		}
		velocityTracker?.addMovement(ev)
		return super.dispatchTouchEvent(ev)
	}

	fun moveDrag(event: MotionEvent) {
		// The offset is measured from the down position plus savedOffset. For example, a finger
		// moving from y=300 to y=900 gives 600, which is clamped to 500.
		var offset = event.rawY - downY + savedOffset
		if (abs(offset) > 500) {
			offset = if (offset < 0) -500f else 500f
		}
		dragOffset = offset
		alphaChangeListener?.onAlphaChanged(event, dragOffset)
		// The scroll is negated so the content follows the finger: dragging down 100 px shows the
		// content 100 px lower.
		scrollY = -dragOffset.toInt()
	}

	fun notifyPreExit(offset: Float) {
		onPreExitListener?.invoke()
	}

	private val yVelocity: Float
		get() {
			val k = velocityTracker
			return if (k == null || activePointerId == MotionEvent.INVALID_POINTER_ID) {
				0f
			} else {
				// The velocity is in px per second and capped at the system maximum fling
				// velocity.
				k.computeCurrentVelocity(1000, maxFlingVelocity)
				k.getYVelocity(activePointerId)
			}
		}

	fun settleDrag() {
		when {
			// An offset at the ±500 clamp always exits, whatever the speed.
			abs(dragOffset) >= 500.0f -> {
				notifyPreExit(dragOffset)
			}
			// Below the clamp, the drag exits only if the finger was still moving faster than 5
			// px/s and had moved past DensityUtils.dpToPx(20, context). Otherwise the image
			// springs back.
			abs(yVelocity) > 5.0f && abs(
				dragOffset
			) > DensityUtils.dpToPx(20, context) -> {
				notifyPreExit(dragOffset)
			}
			else -> {
				animateReset()
			}
		}
	}

	fun notifyAlphaChange() {
		alphaChangeListener?.onAlphaChanged(null, dragOffset)
	}

	/**
	 * Animates from the current offset to 0 over 200 ms. Each frame copies the value into
	 * savedOffset, so that field always matches the scroll being shown.
	 */
	fun animateReset() {
		ValueAnimator.ofFloat(dragOffset, 0f).apply {
			duration = 200
			interpolator = Interpolators.defaultInterpolator()
			addUpdateListener { animator: ValueAnimator ->
				if (animating) {
					savedOffset = (animator.animatedValue as Float).also { dragOffset = it }
					alphaChangeListener?.onAlphaChanged(null, dragOffset)
					scrollY = (-dragOffset).toInt()
				}
			}
			addListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
					animating = true
				}

				override fun onAnimationEnd(animation: Animator) {
					if (animating) {
						// The final state is zero offset, reported to the listener with a null
						// event.
						dragOffset = 0f
						invalidate()
						notifyAlphaChange()
					}
					animating = false
				}

				override fun onAnimationCancel(animation: Animator) {}
				override fun onAnimationRepeat(animation: Animator) {}
			})
		}.start()
	}

	companion object

	interface OnAlphaChangeListener {
		/**
		 * Receives the triggering event during a drag, and null while the reset animation runs and
		 * when it ends.
		 */
		fun onAlphaChanged(event: MotionEvent?, dragOffset: Float)
	}

	interface ExitTransitionCall {

	}
}
