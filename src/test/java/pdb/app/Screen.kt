package pdb.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.io.File

/** What a person sees of an activity: its class, its fragments, the texts shown, and a PNG of it. */
object Screen {

    fun fragments(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(fs: List<Fragment>, depth: Int) {
            fs.filter { it.isAdded }.forEach {
                out += "  ".repeat(depth) + it.javaClass.name + if (it.isVisible) "" else " (hidden)"
                walk(it.childFragmentManager.fragments, depth + 1)
            }
        }
        if (activity is FragmentActivity) walk(activity.supportFragmentManager.fragments, 0)
        return out
    }

    /** The Compose node under [view] that shows [text], as a person would find it on screen. */
    fun node(view: View?, text: String): SemanticsNode? = nodes(view).firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
    }

    /** The Compose nodes under [view], merged as a person sees them. */
    fun nodes(view: View?): List<SemanticsNode> = when (view) {
        is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Compose lays out new content on the next frame, which Robolectric may not draw: lay it out now, as compose tests do before they read. */
    private fun laidOut(root: RootForTest): RootForTest = root.apply {
        if (this is ViewRootForTest && view.isLaidOut && hasPendingMeasureOrLayout) measureAndLayoutForTest()
    }

    /** What a drawn frame does for Compose, which Robolectric may not draw: each window on screen (the activity's, a dialog's, a popup's) lays out what it recomposed. */
    fun layOut() {
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is RootForTest) laidOut(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val windows = Class.forName("android.view.WindowManagerGlobal").run { getMethod("getWindowViews").invoke(getMethod("getInstance").invoke(null)) }
        (windows as List<*>).filterIsInstance<View>().forEach { walk(it) }
    }

    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun node(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach { node(it) }
        }
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is RootForTest) node(laidOut(v).semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    fun describe(activity: Activity): String = buildString {
        appendLine("activity: ${activity.javaClass.name}")
        fragments(activity).takeIf { it.isNotEmpty() }?.let { appendLine("fragments:"); it.forEach { f -> appendLine("  $f") } }
        appendLine("texts:")
        texts(activity).forEach { appendLine("  $it") }
    }

    fun png(activity: Activity, file: File) {
        val root = activity.window.decorView
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Every fragment of [fm], those inside fragments too. */
    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Waits for a resumed fragment [T] of [activity] that has its view. */
    inline fun <reified T : Fragment> shown(activity: FragmentActivity): T {
        var found: T? = null
        Start.until(T::class.java.simpleName) {
            found = all(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }
            found != null
        }
        return found!!
    }

    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the row that shows a text [matching], as a finger would: the nearest view that takes clicks. */
    fun tap(root: View, matching: (String) -> Boolean): Boolean {
        var view: View = views(root).firstOrNull { it is TextView && matching(it.text.toString()) } ?: return false
        while (!view.hasOnClickListeners()) view = view.parent as? View ?: return false
        return view.performClick()
    }
}
