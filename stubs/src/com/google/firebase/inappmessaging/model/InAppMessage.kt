// Stand-in for Firebase In-App Messaging's model types (com.google.firebase.inappmessaging.model,
// not served): a message with its campaign data, and the action/button/text it carries.
package com.google.firebase.inappmessaging.model

open class InAppMessage(
    val campaignId: String? = null,
    val campaignName: String? = null,
    val data: Map<String, String>? = null,
    val action: Action? = null
)

class Action(val actionUrl: String? = null, val button: Button? = null)

class Button(val text: Text? = null, val buttonHexColor: String? = null)

class Text(val text: String? = null, val hexColor: String? = null)
