package unnamed

object ShareMessageBuilder {
    /** The text a shared profile is sent as: its title, then its description. */
    fun build(id: String, title: String?, desc: String?): String =
        listOfNotNull(title?.takeIf { it.isNotEmpty() }, desc?.takeIf { it.isNotEmpty() })
            .ifEmpty { listOf(id) }
            .joinToString("\n")
}
