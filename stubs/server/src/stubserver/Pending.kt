package stubserver
fun newRoutes(s: StubServer) {}
