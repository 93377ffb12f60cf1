/*
 * Blurs with the RenderScript blur intrinsic. RenderScript and the script are created lazily, and
 * the input and output allocations are reused while the bitmap size stays the same. Bitmaps that
 * are not ARGB_8888 are converted into a temporary ARGB_8888 bitmap; the result then goes to the
 * real output through drawScaledInto. recycle destroys the allocations, the scripts and the
 * temporary bitmap.
 */
package pdb.app.blur

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSIllegalArgumentException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log

@Suppress("DEPRECATION")
class RSBlurEffect protected constructor() : BlurEffect(0F) {
    /**
     * Log tag used for the config warning.
     */
    var tag: String? = null

    /**
     * Must be set before the first render, because ensureScript passes it to RenderScript.create.
     */
    lateinit var context: Context

    var renderScript: RenderScript? = null
    var blurScript: ScriptIntrinsicBlur? = null

    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null
    var tempBitmap: Bitmap? = null

    override fun renderInto(input: Bitmap, output: Bitmap) {
        check(input.width == output.width && input.height == output.height)

        // ScriptIntrinsicBlur 只支持 0 到 25 的半径
        val radius = when {
            radius < 0F -> 0F
            radius > 25F -> 25F
            else -> radius
        }

        // A zero radius on the same bitmap leaves nothing to do.
        if (radius == 0F && input === output) {
            return
        }

        ensureScript()
        // If the script could not be created the output is left unchanged.
        val blurScript = blurScript ?: return

        var finalInput = input
        finalInput = toArgb8888(finalInput)

        copyInput(finalInput)
        val inAllocation = inputAllocation ?: return
        val outAllocation = outputAllocation ?: return


        // setRadius rejects values of 0 or below, so a zero radius copies the unblurred input
        // straight to the output instead.
        if (radius == 0F) {
            val copyOutput = toArgb8888(output)
            inAllocation.copyTo(copyOutput)
            if (copyOutput != output) {
                drawScaledInto(copyOutput, output, false)
            }
            return
        }

        blurScript.setRadius(radius)

        blurScript.setInput(inAllocation)
        blurScript.forEach(outAllocation)

        var finalOutput = output
        finalOutput = toArgb8888(finalOutput)

        outAllocation.copyTo(finalOutput)

        if (finalOutput != output) {
            drawScaledInto(finalOutput, output, false)
        }
    }

    fun createAllocations(bitmap: Bitmap) {
        inputAllocation = Allocation.createFromBitmap(
            renderScript,
            bitmap,
            Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        // The output allocation copies the input's type, so the two always match in size and
        // element.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation!!.type)
    }

    /**
     * Each destroy is guarded on its own, so a failure on one does not skip the other; a field is
     * cleared only if its destroy succeeded.
     */
    fun destroyAllocations() {
        try {
            inputAllocation?.destroy()
            inputAllocation = null
        } catch (_: Exception) {
        }
        try {
            outputAllocation?.destroy()
            outputAllocation = null
        } catch (_: Exception) {
        }
    }

    fun destroyRenderScript() {
        try {
            renderScript?.destroy()
            renderScript = null
        } catch (_: Exception) {
        }

        try {
            blurScript?.destroy()
            blurScript = null
        } catch (_: Exception) {
        }
    }


    /**
     * Returns the same bitmap when it is already ARGB_8888, otherwise a new ARGB_8888 bitmap kept
     * in tempBitmap with the source drawn into it.
     */
    fun toArgb8888(bitmap: Bitmap): Bitmap {
        var result = bitmap
        if (result.config != Bitmap.Config.ARGB_8888) {
            Log.w(tag, "Bitmap config should be ARGB_8888")
            if (tempBitmap != null) {
                if (tempBitmap!!.width != result.width || tempBitmap!!.height != result.height) {
                    tempBitmap?.recycle() // recycle before set null
                    tempBitmap = null
                }
            }
            result = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888)
            tempBitmap = result
            drawScaledInto(bitmap, result, false)
        }

        return result
    }

    /**
     * Allocations are rebuilt when missing or when the bitmap's width or height differs.
     */
    fun copyInput(bitmap: Bitmap) {
        if (inputAllocation == null ||
            outputAllocation == null ||
            inputAllocation!!.type.x != bitmap.width ||
            inputAllocation!!.type.y != bitmap.height
        ) {
            destroyAllocations()
            createAllocations(bitmap)

            // createFromBitmap fills the new allocation from the bitmap, so no copyFrom is needed
            // here.
            return
        }
        // 先copyFrom 如果错误 再重新创建 allocation
        try {
            inputAllocation!!.copyFrom(bitmap)
        } catch (_: RSIllegalArgumentException) {
            destroyAllocations()
            createAllocations(bitmap)
        }
    }

    /**
     * Element.U8_4 is four unsigned bytes per pixel, matching ARGB_8888.
     */
    fun ensureScript() {
        if (renderScript == null) {
            renderScript = RenderScript.create(context)
        }

        if (blurScript == null) {
            blurScript =
                ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        }
    }

    override fun recycle() {
        super.recycle()
        destroyAllocations()
        destroyRenderScript()

        // The temporary bitmap is owned by this effect, so it is recycled here.
        tempBitmap?.recycle()
        tempBitmap = null
    }
}
