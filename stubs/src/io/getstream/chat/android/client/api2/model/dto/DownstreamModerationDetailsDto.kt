// Stand-in for the Stream Chat SDK's
// io.getstream.chat.android.client.api2.model.dto.DownstreamModerationDetailsDto (the SDK is not
// served): moderation details as the server sends them.
package io.getstream.chat.android.client.api2.model.dto

@Suppress("PropertyName")
data class DownstreamModerationDetailsDto(
    val original_text: String?,
    val action: String?,
    val error_msg: String?
)
