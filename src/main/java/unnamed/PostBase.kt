package unnamed

typealias PostBase = ContentItemBase
