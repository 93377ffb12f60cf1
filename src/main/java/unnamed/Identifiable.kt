package unnamed

/** An item of the Connect feed lists, known by its [id]. */
interface Identifiable {
    val id: String
}
