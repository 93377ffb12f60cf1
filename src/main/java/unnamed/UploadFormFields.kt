package unnamed

/** The form fields of an upload endpoint, sent back as JSON in the "metadata" part. */
class UploadFormFields : HashMap<String, String>() {
    fun toJson(): String = JsonParser.gson.toJson(this)
}
