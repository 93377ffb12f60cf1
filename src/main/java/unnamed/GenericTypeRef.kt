package unnamed

typealias GenericTypeRef<T> = com.google.gson.reflect.TypeToken<T>
