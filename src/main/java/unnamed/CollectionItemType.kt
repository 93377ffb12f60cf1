package unnamed

/** The kinds of item a collection holds (profile, subcategory, post, analysis); the same names as [UserSettingPage]. */
typealias CollectionItemType = UserSettingPage
