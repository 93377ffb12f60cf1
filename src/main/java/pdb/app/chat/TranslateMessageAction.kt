/*
 * Translates one message into the device language and stores the result in translationMap under
 * the message id. It tries the chat client first and falls back to translating the raw text. Both
 * paths copy chatUiState with a fresh requestId, so observers react even though the map changed in
 * place.
 */
package pdb.app.chat

import io.getstream.result.Result
import unnamed.ImManager
import unnamed.MessageComponents
import unnamed.randomUuid
import unnamed.translateText

class TranslateMessageAction(val message: MessageComponents.MessageData, val model: ChatViewModel) {

    /** 消息翻译：SDK 翻译，失败时降级 */
    suspend fun run() {
        val deviceLanguage = ImManager.getDeviceLanguage()
        val chatMessage = message.message
        val client = ImManager.initClientOrDefault()
        val translation = client.translate(chatMessage.id, deviceLanguage)
        // await suspends until the client call finishes.
        when (val result = translation.await()) {
            is Result.Failure -> {
                // SDK 翻译失败 → 降级为直接翻译原文
                val pair = translateText(chatMessage.text, deviceLanguage)
                // Only the pair's second element is kept, converted to a string.
                val mlKitTranslation = pair.second.toString()
                model.translationMap()[chatMessage.id] = mlKitTranslation

                // Emit a new state with a fresh requestId
                model.chatUiState.value = model.chatUiState.value.copy(requestId = randomUuid())
            }

            else -> {
                // SDK 翻译成功 → 写入翻译结果
                val translatedMessage = result.getOrNull()!!
                // This reads the text stored on the returned message for deviceLanguage.
                val sdkTranslation = translatedMessage.getTranslation(deviceLanguage)
                model.translationMap()[chatMessage.id] = sdkTranslation

                // Emit a new state with a fresh requestId
                model.chatUiState.value = model.chatUiState.value.copy(requestId = randomUuid())
            }
        }
    }
}
