package unnamed

/** The newer feed's name for the Connect alert; see [AlertPopup]. */
typealias AppAlert = AlertPopup
