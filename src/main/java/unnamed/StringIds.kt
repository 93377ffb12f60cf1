package unnamed

import kotlin.random.Random

/**
 * Random short ids (letters and digits), for example the seed of a shuffled list order.
 */
object StringIds {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

    fun generate(length: Int): String = buildString(length) {
        repeat(length) { append(CHARS[Random.nextInt(CHARS.length)]) }
    }
}

/**
 * A random tag of [length] characters, to tell apart the requests or logs of one instance.
 */
fun tagOf(length: Int): String = StringIds.generate(length)
