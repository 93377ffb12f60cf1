package stubserver

/** Paths chosen for the app's new API interfaces (the Api files in unnamed and the others written for them). */
fun newRoutes(s: StubServer) {
    accountRoutes(s)
    boardRoutes(s)
    profileRoutes(s)
    analysisRoutes(s)
    userActivityRoutes(s)
}
