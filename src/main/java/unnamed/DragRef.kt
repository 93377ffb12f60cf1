package unnamed

typealias DragRef = kotlin.jvm.internal.Ref.BooleanRef
