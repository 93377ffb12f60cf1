package unnamed

/**
 * A field of a screen state that tracks whether the screen has drawn its latest value
 * ([collectFlow]); the same tracker the other screens use.
 */
typealias FieldState<T> = ChangeTracker<T?>

fun <T> ChangeTracker.Companion.empty(): ChangeTracker<T?> = createEmptyState()

/** A field whose value is being loaded: it has none yet. */
fun <T> ChangeTracker.Companion.loading(): ChangeTracker<T?> = createEmptyState()

/** A field whose load failed: it has no value. */
fun <T> ChangeTracker.Companion.error(): ChangeTracker<T?> = createEmptyState()

/** A field holding [value]; [metadata] describes where it came from and is not kept. */
fun <T> ChangeTracker.Companion.success(value: T, metadata: Any? = null): ChangeTracker<T?> =
    createEmptyState<T?>().update(value)

/** A field with no value yet. */
fun <T> FieldState(): FieldState<T> = ChangeTracker.createEmptyState()
