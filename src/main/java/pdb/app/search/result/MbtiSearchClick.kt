package pdb.app.search.result

/** Tapping the "search <type> in <context>" hint: searches the starter's current type. */
internal class MbtiSearchClick(private val view: SearchStarterView) : () -> Unit {
    override fun invoke() {
        view.onMBTISearch?.invoke(view.state.mbti)
    }
}
