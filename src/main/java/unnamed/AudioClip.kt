package unnamed

/** A voice clip (uri and duration) handed to the recorder view; the same thing as [RecodeResource]. */
typealias AudioClip = RecodeResource
