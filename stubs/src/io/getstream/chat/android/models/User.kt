// Stand-in for the Stream Chat SDK's io.getstream.chat.android.models.User (the SDK is not served).
package io.getstream.chat.android.models

import java.util.Date

/**
 * Holds users, mutes, channel mutes, devices and push providers as plain immutable records with
 * empty defaults.
 */
data class User(
    val id: String = "",
    val role: String = "",
    val name: String = "",
    val image: String = "",
    val invisible: Boolean? = null,
    val language: String = "",
    val banned: Boolean? = null,
    val devices: List<Device> = emptyList(),
    val online: Boolean = false,
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val lastActive: Date? = null,
    val totalUnreadCount: Int = 0,
    val unreadChannels: Int = 0,
    val mutes: List<Mute> = emptyList(),
    val teams: List<String> = emptyList(),
    val channelMutes: List<ChannelMute> = emptyList(),
    val extraData: Map<String, Any> = emptyMap()
)

data class Mute(val user: User, val target: User, val createdAt: Date? = null, val expires: Date? = null)

data class ChannelMute(val user: User, val channel: Channel, val createdAt: Date? = null, val expires: Date? = null)

data class Device(val token: String, val pushProvider: PushProvider, val providerName: String? = null)

enum class PushProvider(val key: String) { FIREBASE("firebase"), HUAWEI("huawei"), XIAOMI("xiaomi"), UNKNOWN("unknown") }
