package pdb.app.blur

import android.graphics.Bitmap
import unnamed.VisualEffect

class GroupVisualEffect : BaseVisualEffect() {
	// effect will apply in order
	lateinit var effects: ArrayList<VisualEffect>

	// Input 和 Output 的 Bitmap 的宽高都一样
	override fun renderInto(input: Bitmap, output: Bitmap) {
		// Only the first effect reads input. Every later effect runs in place on output, so each
		// must accept input === output.
		effects.forEachIndexed { index, effect ->
			if (index == 0) {
				effect.applyEffect(input, output)
			} else {
				effect.applyEffect(output, output)
			}
		}
	}

	override fun recycle() {
		super.recycle()
		effects.forEach {
			it.recycle()
		}
	}
}
