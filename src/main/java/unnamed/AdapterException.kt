package unnamed

typealias AdapterException = com.squareup.moshi.JsonDataException
