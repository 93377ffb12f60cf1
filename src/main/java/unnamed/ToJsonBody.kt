package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** The object as a JSON request body (Gson, utf-8). */
fun ReqBodyBase.toJsonBody(): okhttp3.RequestBody =
    JsonParser.gson.toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType())
