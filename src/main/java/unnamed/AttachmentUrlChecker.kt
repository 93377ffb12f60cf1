/*
 * Classifies an attachment's image URL: whether its host matches a fixed host pattern, and whether
 * a signed URL's Expires query parameter is still ahead of the current time. Both checks return
 * false when the attachment has no image URL or the URL fails to parse.
 */
package unnamed

import io.getstream.chat.android.models.Attachment
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AttachmentUrlChecker(private val timeProvider: TimeProvider = TimeProvider) {

    /**
     * 检查 URL 是否来自 CDN（仅包含图片主机名）
     */
    fun isCdnHosted(attachment: Attachment): Boolean {
        val url = attachment.imageUrl ?: return false
        
        return url
            .toHttpUrlOrNull()
            ?.host
            ?.let { IMAGE_HOST_PATTERN.matches(it) }
            ?: false
    }

    /**
     * 检查签名 URL 是否有效（未过期）
     */
    fun isSignedUrlValid(attachment: Attachment): Boolean {
        val url = attachment.imageUrl ?: return false
        val parsedUrl = url.toHttpUrlOrNull() ?: return false
        
        // A URL without an Expires parameter counts as valid, but an Expires value that isn't a
        // whole number counts as expired.
        if ("Expires" !in parsedUrl.queryParameterNames) return true
        
        val expirationTime = parsedUrl.queryParameter("Expires")?.toLongOrNull()
        // The comparison is strict: Expires=100 is valid at time 99 but not at time 100.
        return expirationTime != null && expirationTime > timeProvider.currentTime()
    }

    companion object {
        private val IMAGE_HOST_PATTERN =
            Regex("stream-chat-+.+\\.imgix.net\$|.+\\.stream-io-cdn.com\$", RegexOption.IGNORE_CASE)
    }
}
