package unnamed

import io.getstream.result.Error

/** The chat client's error as an exception to throw. */
fun toException(error: Error): Throwable = error.toThrowable()
