package stubserver

/** Paths chosen for the app's new API interfaces (unnamed/*Api.kt and the other interfaces written for them). */
fun newRoutes(s: StubServer) {
    accountRoutes(s)
    boardRoutes(s)
    profileRoutes(s)
    analysisRoutes(s)
}
