package unnamed

/** A page of a home tab that can switch to its second tab and hears when its tab is selected again. */
interface HomeTab {
    fun selectSecondTab()

    fun onHomeTabReselected()
}
