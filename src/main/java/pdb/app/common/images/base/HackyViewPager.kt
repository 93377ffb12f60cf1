/*
 * A ViewPager that swallows exceptions thrown by its touch handling and reports the event as
 * unhandled. Interception catches only IllegalArgumentException, while onTouchEvent catches any
 * Throwable.
 */
package pdb.app.common.images.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager : ViewPager {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	override fun onInterceptTouchEvent(ev: MotionEvent) = try {
		super.onInterceptTouchEvent(ev)
	} catch (ignored: IllegalArgumentException) {
		false
	}

	override fun onTouchEvent(ev: MotionEvent?) = try {
		super.onTouchEvent(ev)
	} catch (ignored: Throwable) {
		false
	}

}
