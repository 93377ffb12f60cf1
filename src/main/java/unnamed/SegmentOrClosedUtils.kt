package unnamed

// Wraps a raw value as a segment-or-closed value without converting it.
fun identity(value: Any?): Any? = value

/**
 * Casts the given value to [SegmentNode], throws [IllegalStateException] if the value is the
 * closed sentinel returned by [SegmentSentinels.closed].
 */
internal fun Any?.asSegment(): SegmentNode =
    if (this === SegmentSentinels.closed()) {
        error("Does not contain segment")
    } else {
        // Anything that is neither the closed sentinel nor a SegmentNode fails with
        // ClassCastException instead.
        this as SegmentNode
    }

internal fun Any?.isClosedSentinel() = this === SegmentSentinels.closed()
