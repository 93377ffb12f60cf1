package unnamed

/**
 * A value with its loading status: loading (maybe with data kept from before), success, or error.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: Throwable? = null
) {
    enum class Status { LOADING, SUCCESS, ERROR }

    val isLoading: Boolean get() = status == Status.LOADING

    val isSuccess: Boolean get() = status == Status.SUCCESS

    val isError: Boolean get() = status == Status.ERROR

    companion object {
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data)

        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> error(error: Throwable? = null, data: T? = null): Resource<T> = Resource(Status.ERROR, data, error)
    }
}
