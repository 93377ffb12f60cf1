package unnamed

/** The JSON field name of a property: Gson's SerializedName (value, alternate). */
typealias SerializedName = com.google.gson.annotations.SerializedName
