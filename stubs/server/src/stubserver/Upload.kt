// Three-step upload of the stand-in backend (see Server.kt): sign -> form upload -> metadata commit, and the files served back.
package stubserver

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

const val MAX_UPLOAD = 20 * 1024 * 1024

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** multipart/form-data body of [c] as parts. */
fun multipart(c: Call): List<Part> {
    val boundary = c.req.getHeader("Content-Type")?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("boundary=") }
        ?.removePrefix("boundary=")?.trim('"') ?: throw ApiFail("E40000", "not multipart")
    val raw = String(c.bodyBytes, Charsets.ISO_8859_1)
    return raw.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
        val body = chunk.removePrefix("\r\n")
        val split = body.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = body.substring(0, split).split("\r\n").associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val content = body.substring(split + 4).removeSuffix("\r\n")
        val disp = headers["content-disposition"] ?: ""
        val name = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: return@mapNotNull null
        val file = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
        Part(name, file, headers["content-type"], content.toByteArray(Charsets.ISO_8859_1))
    }
}

/** Step 1: `AWSUploadFormDataV2` for one file of [kind] ("image", "chat", "audio"). */
fun Call.signUpload(kind: String, contentType: String, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    val u = me
    val ext = contentType.substringAfter('/', "bin").substringBefore(';').replace(Regex("[^a-z0-9]"), "")
    val key = "${store.newId("f")}.$ext"
    val policy = store.token()
    val fields = mapOf("key" to key, "policy" to policy, "Content-Type" to contentType)
    val meta = mapOf("key" to key, "kind" to kind, "contentType" to contentType, "userID" to u.id) + extra
    store.pendingUploads[key] = meta + ("policy" to policy)
    val commit = mapOf("url" to "${server.baseUrl}/upload/commit/$kind", "formData" to meta)
    return ok(mapOf("s3Endpoint" to mapOf("url" to "${server.baseUrl}/upload/s3", "formData" to fields),
        "imageEndpoint" to commit, "audioEndpoint" to commit, "metadata" to gson.toJson(meta), "endpoint" to commit["url"]))
}

private val pngCache = hashMapOf<String, ByteArray>()
fun placeholderPng(name: String, format: String = "png"): ByteArray = pngCache.getOrPut("$name.$format") {
    // The CMS banner (the community screen draws it the screen's width, its white title over it) is wide and dark.
    val banner = name.startsWith("banner")
    val img = BufferedImage(if (banner) 384 else 64, 64, BufferedImage.TYPE_INT_RGB)
    val rgb = if (banner) name.hashCode() and 0x3F3F3F else name.hashCode() and 0xFFFFFF or 0x404040
    for (x in 0 until img.width) for (y in 0 until 64) img.setRGB(x, y, rgb)
    ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
}

fun uploadRoutes(s: StubServer) = with(s.router) {
    post("/api/v2/chats/images") { c -> c.signUpload("chat", c.str("contentType") ?: "image/jpeg", mapOf("bizType" to (c.int("bizType") ?: 0))) }

    // Step 2: the form upload (every signed field, then `file`).
    post("/upload/s3") { c ->
        val parts = multipart(c)
        val field = parts.associate { it.name to it }
        val key = field["key"]?.text ?: throw ApiFail("E40000", "missing key", 400)
        // Unlike S3, which accepts any key that the signed policy's conditions allow, this stub
        // takes only a key it issued in the sign step and has not yet committed; any other key,
        // including one already committed, gives 403 AccessDenied.
        val signed = c.store.pendingUploads[key] ?: throw ApiFail("E40300", "AccessDenied", 403)
        // The policy is checked only by comparing it with the issued token; S3 instead verifies
        // the policy's signature and evaluates its conditions before it stores the object.
        if (field["policy"]?.text != signed["policy"]) throw ApiFail("E40300", "AccessDenied", 403)
        val file = field["file"] ?: throw ApiFail("E40000", "missing file", 400)
        // The cap here is the fixed MAX_UPLOAD of 20 MiB (20971520 bytes), whereas S3 takes a form
        // upload's size limit from the policy's content-length-range condition.
        if (file.bytes.size > MAX_UPLOAD) return@post Raw(MockResponse().setResponseCode(400).setBody("<Error><Code>EntityTooLarge</Code></Error>"))
        c.store.uploads[key] = Upload(key, file.contentType ?: signed["contentType"]?.toString() ?: "application/octet-stream", file.bytes)
        Raw(MockResponse().setResponseCode(204))
    }

    // Step 3: commit with `metadata` = JSON of the signed form fields.
    post("/upload/commit/{kind}") { c ->
        val metaText = multipart(c).firstOrNull { it.name == "metadata" }?.text ?: c.str("metadata") ?: throw ApiFail("E40000", "missing metadata")
        @Suppress("UNCHECKED_CAST")
        val meta = gson.fromJson(metaText, Map::class.java) as Map<String, Any?>
        val key = meta["key"]?.toString() ?: throw ApiFail("E40000", "missing key")
        val up = c.store.uploads[key] ?: throw ApiFail("E40401", "file was not uploaded")
        c.store.pendingUploads.remove(key)
        // An avatar (bizType 1) or background (bizType 2) upload becomes the uploader's image.
        if (meta["kind"] == "chat") c.store.users[meta["userID"]?.toString()]?.let { u ->
            when (meta["bizType"]?.toString()?.toDoubleOrNull()?.toInt()) { 1 -> u.imageKey = key; 2 -> u.backgroundKey = key }
        }
        val url = c.fileUrl(key)
        val w = (meta["width"] as? Number)?.toInt() ?: 0
        val h = (meta["height"] as? Number)?.toInt() ?: 0
        val stored = gson.toJson(mapOf("key" to key, "url" to url, "contentType" to up.contentType, "width" to w, "height" to h,
            "duration" to meta["duration"], "size" to up.bytes.size))
        val item = mapOf("url" to url, "contentType" to up.contentType, "width" to w, "height" to h)
        ok(mapOf("endpoint" to url, "metadata" to stored, "imageExtend" to mapOf("origin" to item, "sizes" to mapOf("small" to item)),
            "audioExtend" to mapOf("url" to url, "contentType" to up.contentType, "duration" to ((meta["duration"] as? Number)?.toInt() ?: 0))))
    }

    get("/files/{key}") { c ->
        val up = c.store.uploads[c.p("key")] ?: throw ApiFail("E40401", "no such file", 404)
        Raw(MockResponse().setHeader("Content-Type", up.contentType).setBody(Buffer().write(up.bytes)))
    }
    // The GIF catalogue's files (a post or reply that picks one fetches it and uploads it again).
    get("/files/giphy/{name}") { c -> Raw(MockResponse().setHeader("Content-Type", "image/gif").setBody(Buffer().write(placeholderPng(c.p("name"), "gif")))) }
    get("/static/{name}") { c -> Raw(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(placeholderPng(c.p("name"))))) }
}
