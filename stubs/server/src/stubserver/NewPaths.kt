package stubserver

/** Paths chosen for the app's new API interfaces (/work/owners/new-paths.md). */
fun newRoutes(s: StubServer) {
    accountRoutes(s)
    boardRoutes(s)
    profileRoutes(s)
    analysisRoutes(s)
}
