package unnamed

/** The JSON field name of a property: Gson's SerializedName (value, alternate). */
typealias JsonKey = com.google.gson.annotations.SerializedName
