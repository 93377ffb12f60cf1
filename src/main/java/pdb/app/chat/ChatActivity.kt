/*
 * Hosts one ChatFragment built from the launching intent, and sends the user home when the intent
 * lacks the required chat data. Chat data comes either as one parcelable or as loose string
 * extras, and later intents rebind the existing fragment instead of adding a new one. Layout
 * changes of the content container make the fragment resync its insets, and the navigation bar
 * height becomes bottom padding. The IM manager is switched on in onResume and off in onPause, and
 * a banner is loaded into the container on each resume.
 */
package pdb.app.chat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.router.Router
import pdb.app.common.BaseUserActivity
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.ChatUser
import pdb.app.network.bean.Image
import unnamed.AppLogger
import unnamed.AppUtils
import unnamed.BannerAdManager
import unnamed.ImManager
import unnamed.addFragment

class ChatActivity : BaseUserActivity(fragmentContainer = true) {

  companion object {
    fun notifyChatFragmentLayoutChanged(
      activity: ChatActivity,
      view: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int,
    ) {
      // If no ChatFragment is attached yet, for example before onUserReady adds it, the layout
      // change is ignored.
      val chatFragment =
        activity.supportFragmentManager.fragments.firstOrNull { it is ChatFragment }
      if (chatFragment != null) {
        (chatFragment as? ChatFragment)?.syncInsets()
      }
    }
  }

  override fun onNavBarChanged(navBarHeight: Int) {
    super.onNavBarChanged(navBarHeight)
    contentContainer()?.apply {
      // Only the bottom padding changes, so content sits above the navigation bar while the other
      // padding is kept.
      setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, navBarHeight)
    }
  }

  override fun onUserReady(savedInstanceState: Bundle?) {
    addFragment(
      ChatFragment.newInstance(
        this.intent.parseChatIntentData() ?: run {
          Router.toHome()
          return
        },
      )
    )
  }

  fun Intent.parseChatIntentData(): ChatIntentData? {
    // A parcelable under "chatTargetInfo" wins, and the loose extras are read only when it is
    // absent.
    this.getParcelableExtra<ChatIntentData>("chatTargetInfo")?.let {
      return it
    }
    val uid = this.getStringExtra("uid")
    val name = this.getStringExtra("name")
    val idCoverName = this.getStringExtra("id_cover_name")
    // Only channelType and id are required; a missing one logs the extra keys present and yields
    // null, while other extras may stay null.
    val channelType = this.getStringExtra("channelType")
      ?: run {
        AppLogger.reportError("requireChatIntentData require failed: " + this.extras?.keySet()?.joinToString())
        return null
      }
    val channelId = this.getStringExtra("id")
      ?: run {
        AppLogger.reportError("requireChatIntentData require failed: " + this.extras?.keySet()?.joinToString())
        return null
      }
    val token = this.getStringExtra("token")
    val planeId = this.getStringExtra("planeId")
    val shareContent = this.getStringExtra("shareContent")
    val shareUrl = this.getStringExtra("shareUrl")
    val groupID =this.getStringExtra("groupID")
    return ChatIntentData(
      targetUser = if (uid != null) ChatUser(
        uid,
        Image(idCoverName ?: ""),
        lastSeen = 0L,
        name = name ?: ""
      ) else null,
      channelType = channelType,
      channelId = channelId,
      token = token,
      planeId = planeId,
      shareLink = shareUrl,
      shareContent = shareContent,
      groupID = groupID,
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Shared-element setup runs before super.onCreate, and turning off the overlay draws shared
    // elements inside the view hierarchy.
    window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
    window.sharedElementsUseOverlay = false
    super.onCreate(savedInstanceState)
    AppUtils.setActivityNavBarColor(this)
    // Android P and Q keep the default soft input mode
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
      // On every other version the window neither resizes nor pans for the keyboard.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }
    contentContainer()?.apply {
      this.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        notifyChatFragmentLayoutChanged(this@ChatActivity,v,left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // An unparsable intent is dropped; a valid one goes to bindChatIntent with true, and nothing
    // happens if no ChatFragment exists.
    val intentData = intent.parseChatIntentData() ?: return
    (supportFragmentManager.fragments.firstOrNull { it is ChatFragment } as? ChatFragment)?.bindChatIntent(
      intentData,
      true
    )
  }

  override fun onPause() {
    super.onPause()
    ImManager.setEnabled(false)
  }

  override fun onResume() {
    super.onResume()
    ImManager.setEnabled(true)
    contentContainer()?.let {
      BannerAdManager.getInstance().loadBanner(this, it)
    }
  }
}
