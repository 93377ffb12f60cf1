package pdb.app.base.web

/**
 * What a web page asks the hosting screen to hide (share button, header, footer, title) and
 * whether it draws under the status bar.
 */
data class WebUIConfig(
    val disableShare: Boolean = false,
    val disableHeader: Boolean = false,
    val disableFooter: Boolean = false,
    val disableTitle: Boolean = false,
    val immersionBar: Boolean = false,
)
