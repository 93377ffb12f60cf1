/*
 * Sealed type exposing a prefix string; Default supplies "stream-chat-android-".
 */
package unnamed

public sealed class TagPrefix {
    public abstract val prefix: String

    public data object Default : TagPrefix() {
        override val prefix: String = "stream-chat-android-"
    }
}
