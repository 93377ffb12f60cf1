package unnamed

/** An activity whose content draws edge to edge, under the status and navigation bars. */
interface EdgeToEdgeHost
