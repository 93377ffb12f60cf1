package unnamed

/** The screen, language, lifecycle and activity helpers some callers reach under this name. */
typealias LifecycleHelper = AppUtils
