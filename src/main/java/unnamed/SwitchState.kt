package unnamed

/**
 * Keeps the state of the typology home's translation switch across launches.
 */
fun saveSwitchState(checked: Boolean?) {
    MmkvStore.defaultMmkv().encode("homeTrendingSwitch", checked == true)
}

/** The stored state of the switch; off until saved. */
fun loadSwitchState(): Boolean = MmkvStore.defaultMmkv().decodeBool("homeTrendingSwitch")
