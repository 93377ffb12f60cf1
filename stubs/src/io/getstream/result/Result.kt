// Stand-in for the Stream Chat SDK's result types (io.getstream.result; the SDK is not served):
// a call's outcome, either a value or an Error.
package io.getstream.result

sealed class Result<out A : Any> {
    data class Success<out A : Any>(val value: A) : Result<A>()
    data class Failure(val value: Error) : Result<Nothing>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): A? = (this as? Success)?.value

    fun getOrThrow(): A = when (this) {
        is Success -> value
        is Failure -> throw value.toThrowable()
    }

    fun errorOrNull(): Error? = (this as? Failure)?.value

    inline fun onSuccess(action: (A) -> Unit): Result<A> = also { if (it is Success) action(it.value) }

    inline fun onError(action: (Error) -> Unit): Result<A> = also { if (it is Failure) action(it.value) }

    inline fun <C : Any> map(f: (A) -> C): Result<C> = when (this) {
        is Success -> Success(f(value))
        is Failure -> this
    }

    companion object {
        fun <A : Any> success(value: A): Result<A> = Success(value)
        fun failure(message: String): Result<Nothing> = Failure(Error.GenericError(message))
    }
}

sealed class Error {
    abstract val message: String

    data class GenericError(override val message: String) : Error()

    data class ThrowableError(override val message: String, val cause: Throwable) : Error()

    data class NetworkError(
        override val message: String,
        val serverErrorCode: Int,
        val statusCode: Int = -1,
        val cause: Throwable? = null
    ) : Error()

    fun toThrowable(): Throwable = when (this) {
        is ThrowableError -> cause
        is NetworkError -> cause ?: RuntimeException(message)
        is GenericError -> RuntimeException(message)
    }
}
