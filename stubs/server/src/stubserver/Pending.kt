package stubserver
fun userRoutes(s: StubServer) {}
fun catalogRoutes(s: StubServer) {}
fun chatRoutes(s: StubServer) {}
fun irlRoutes(s: StubServer) {}
fun newRoutes(s: StubServer) {}
