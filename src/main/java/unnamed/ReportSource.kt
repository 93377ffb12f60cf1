package unnamed

/**
 * The kind of content a report is about; the same type as UserSettingPage.
 */
typealias ReportSource = UserSettingPage
