/*
 * Connects instant chat to the user context. When the context is ready, it writes the scoped
 * wonderChatOff flag into visibleLiveData. Unless the flag check returns early, it then enables
 * the tracker and installs a socket listener through setRefreshAction. The listener checks the
 * flag again for every message, then branches on the action. Progress and creator events decode
 * their payload and update InstantChatTracker or matchRepo, while stop and friend events refresh
 * the float. Decoded payloads are cached in msg.targetData, so later handling of the same message
 * skips parsing.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.MatchInstantInfo
import pdb.app.network.ws.WSMessage
import unnamed.Analytics2
import unnamed.JsonParser
import unnamed.Logger3
import com.google.gson.reflect.TypeToken
import unnamed.SocketAction

class UserContextListener : UserContext.ContextListener {
    override fun onContextReady(userContext: UserContext) {
        Logger3.instance.log("InstantChat") { "onUserContext Init" }
        // The flag is written to visibleLiveData before the early return, so this runs even when
        // no listener is installed.
        InstantChatTracker.visibleLiveData.value =
            Analytics2.getFlag(UserContext.scopedKey("wonderChatOff"))
        if (Analytics2.isFlagSet(UserContext.scopedKey("wonderChatOff"), false)) {
            // 开关关闭时不监听socket消息
            return
        }
        InstantChatTracker.setEnabled(true)
        // The flag is read again for each message, so turning it off later stops handling without
        // removing the listener.
        val listener: (String, WSMessage?) -> Unit = listener@{ _, msg ->
            if (Analytics2.isFlagSet(UserContext.scopedKey("wonderChatOff"), false)) {
                return@listener
            }
            Logger3.instance.log("InstantChat") { "on Socket Message:$msg" }
            when {
                // For current-chat events, progress is posted rather than set, and the decoded
                // info also goes to matchRepo as a matched update.
                msg?.action == SocketAction.InstantChatCurrent.key -> {
                    userContext.launch {
                        // This decoding step is shared by the parsing branches. A cached
                        // targetData of the right type is used first. Otherwise, non-empty data is
                        // turned into JSON with Gson and read back as the typed class on the
                        // Default dispatcher. Null or empty data, or any failure inside
                        // runCatching, gives null, and the branch then changes nothing.
                        val progressData = msg.targetData as? MatchInstantInfo ?:
                            withContext(Dispatchers.Default) {
                                msg.data.takeIf { !it.isNullOrEmpty() }?.runCatching {
                                    val json = JsonParser.gson().toJson(this)
                                    val parsed = JsonParser.gson().fromJson<MatchInstantInfo>(
                                        json,
                                        object : TypeToken<MatchInstantInfo>() {}.type
                                    )
                                    // Saving the parsed object on msg lets any later handler of
                                    // this message reuse it through the cast above.
                                    msg.targetData = parsed
                                    parsed
                                }?.getOrNull()
                            }
                        if (progressData != null) {
                            InstantChatTracker.progressLiveData.postValue(progressData.progress)
                            progressData.stopTimestamp?.let {
                                InstantChatTracker.setStopTime(it.toLong())
                            }
                            InstantChatTracker.matchRepo.setMatchedUpdate(progressData)
                        }
                    }
                }

                msg?.action == SocketAction.InstantChatConvertedToFriend.key -> {
                    // 已转为好友，进度设为100并刷新悬浮窗
                    userContext.launch {
                        InstantChatTracker.progressLiveData.value = 100
                        InstantChatTracker.refreshFloat(true)
                    }
                }

                // Unlike the other branches, this refresh runs directly on the listener's thread,
                // with no coroutine.
                msg?.action == SocketAction.InstantChatStoppedV2.key -> {
                    // 聊天结束，刷新悬浮窗
                    InstantChatTracker.refreshFloat(true)
                }

                // The stop time ignores any stopTimestamp in the payload and is always taken from
                // the local clock.
                msg?.action == SocketAction.InstantChatCreatorReceived.key -> {
                    userContext.launch {
                        val data = msg.targetData as? ChatInfoData ?:
                            withContext(Dispatchers.Default) {
                                msg.data.takeIf { !it.isNullOrEmpty() }?.runCatching {
                                    val json = JsonParser.gson().toJson(this)
                                    val parsed = JsonParser.gson().fromJson<ChatInfoData>(
                                        json,
                                        object : TypeToken<ChatInfoData>() {}.type
                                    )
                                    msg.targetData = parsed
                                    parsed
                                }?.getOrNull()
                            }
                        if (data != null) {
                            data.progress?.let {
                                InstantChatTracker.progressLiveData.value = it
                            }
                            // 结束时间设为一小时后
                            InstantChatTracker.setStopTime(System.currentTimeMillis() + 3600_000L)
                            // 保存进InstantChatTracker
                            InstantChatTracker.setChatInfo(data)
                        }
                    }
                }

                // Progress updates change only progressLiveData; the stop time and matchRepo stay
                // as they are.
                msg?.action == SocketAction.InstantChatProgressUpdate.key -> {
                    userContext.launch {
                        val progressData = msg.targetData as? MatchInstantInfo ?:
                            withContext(Dispatchers.Default) {
                                msg.data.takeIf { !it.isNullOrEmpty() }?.runCatching {
                                    val json = JsonParser.gson().toJson(this)
                                    val parsed = JsonParser.gson().fromJson<MatchInstantInfo>(
                                        json,
                                        object : TypeToken<MatchInstantInfo>() {}.type
                                    )
                                    msg.targetData = parsed
                                    parsed
                                }?.getOrNull()
                            }
                        if (progressData != null) {
                            InstantChatTracker.progressLiveData.value = progressData.progress
                        }
                    }
                }

                // Progress is applied inside the coroutine. The refreshFloat call after the launch
                // does not wait for it, so the refresh can run before the decoded progress is
                // applied.
                msg?.action == SocketAction.InstantChatCreatorNoReply.key -> {
                    userContext.launch {
                        val data = msg.targetData as? ChatInfoData ?:
                            withContext(Dispatchers.Default) {
                                msg.data.takeIf { !it.isNullOrEmpty() }?.runCatching {
                                    val json = JsonParser.gson().toJson(this)
                                    val parsed = JsonParser.gson().fromJson<ChatInfoData>(
                                        json,
                                        object : TypeToken<ChatInfoData>() {}.type
                                    )
                                    msg.targetData = parsed
                                    parsed
                                }?.getOrNull()
                            }
                        if (data != null) {
                            data.progress?.let {
                                InstantChatTracker.progressLiveData.value = it
                            }
                        }
                    }
                    InstantChatTracker.refreshFloat(true)
                }
            }
        }
        // The message is cast safely to WSMessage. Anything else arrives as null, and a null msg
        // matches no action branch.
        userContext.setRefreshAction { content, message -> listener(content as String, message as? WSMessage) }
    }
}
