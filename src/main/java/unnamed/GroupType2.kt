package unnamed

typealias GroupType2 = GroupType
