package unnamed

/** The JSON field name of a property: Gson's SerializedName (value, alternate). */
typealias ApiName = com.google.gson.annotations.SerializedName
