package pdb.app

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.nativeAds.MaxNativeAd
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.ExecutorService
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.descendants
import androidx.compose.ui.semantics.getOrNull
import pdb.app.common.UserContext
import pdb.app.repo.auth.Data
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.AdManager
import unnamed.AdUnit
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi

/**
 * Starts activities as the system would: each activity that the one on screen starts is created in turn, the one
 * it replaces is paused first, then stopped (and destroyed when it finished).
 */
object Start {
    /** An ad of unit [unitId] as the ad network hands it to the app's listeners. */
    fun maxAd(unitId: String, format: MaxAdFormat): MaxAd = object : MaxAd {
        override val adUnitId = unitId
        override val format = format
        override val networkName = "test"
        override val dspName: String? = null
        override val revenue = 0.0
        override val nativeAd: MaxNativeAd? = null
    }

    /** The ad network rewards the user with [reward] and closes the rewarded ad, as its SDK calls the app's listener. */
    fun rewardAd(reward: MaxReward, unitId: String = AdUnit.MAX_REWARDED.id) {
        val ad = maxAd(unitId, MaxAdFormat.REWARDED)
        AdManager.rewardedAdManager!!.run { onUserRewarded(ad, reward); onAdHidden(ad) }
    }


    /** Firebase for the app's analytics and crash calls; its sessions part binds a service once an activity shows, so one listens. */
    fun firebase(app: Application) {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
    }

    /** What App.onCreate sets up for the app's storage and calls, with the app's API and CMS hosts at [server] (started here). */
    fun storage(server: StubServer): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        firebase(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        server.start().let { PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", it).putString("cms_domain", it).commit() }
        return app
    }

    /** The setup of a test that opens a screen: the app's storage and hosts at [server], [email] signed in. */
    fun screen(server: StubServer, email: String = "ann@example.test"): Application =
        storage(server).also { signIn(server, email) }

    /** A user of [server] past onboarding: birth year, gender, type and interests given. */
    fun member(server: StubServer, name: String, email: String, gender: String = "female") = server.store.newUser(name, email).apply {
        birthYear = 1990; this.gender = gender; mbti = "INFP"; isNewUser = false; categoryIds = listOf("1")
    }

    /** Signs [email] in with the code [server] mailed, as the login screen does; the app then holds its token and user. */
    fun signIn(server: StubServer, email: String): Data = login(server, email).also { use(it) }

    /** The session of an email-code login of [email] at [server], which the app doesn't hold yet. */
    fun login(server: StubServer, email: String): Data {
        val auth = ApiProvider.create(AuthApi::class.java)
        return runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit(email))
            val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
    }

    /** Makes [data]'s session the app's own, as a login does. */
    fun use(data: Data) {
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", data.user.userID)
        UserContext.switchUser(data.user.userID, data.user.userName)
    }

    /** A story owner ([owner], irl on, one story "st1") and then [viewer] signed in; gives the owner's id and the viewer's session. */
    fun storyOwner(server: StubServer, owner: String = "gil@example.test", viewer: String = "hal@example.test"): Pair<String, Data> {
        val id = login(server, owner).user.userID
        server.store.user(id).irlEnabled = true
        server.store.stories["st1"] = stubserver.Story("st1", id, "image", null, "st1.jpg", null)
        return id to signIn(server, viewer)
    }

    /** The user's own purchase of [coins] coins, then Pay in the open coin sheet of [activity] (the sheet a refused paid action opened). */
    fun payInCoinSheet(server: StubServer, user: stubserver.User, activity: androidx.fragment.app.FragmentActivity, coins: Int = 100) {
        server.store.addCoins(user, coins, "purchase:coins_$coins")
        UserContext.current().refreshCoinsState()
        until("the coins") { UserContext.current().coinBalanceState.value.amount == coins }
        idle() // the sheet's pay button reads the balance it last drew
        val coins = activity.supportFragmentManager.findFragmentByTag("RechargeCoinSheet")!!
        fun pay() = (coins.view as? android.view.ViewGroup)?.descendants
            ?.filterIsInstance<androidx.compose.ui.node.RootForTest>()?.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            ?.firstOrNull { n -> n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.any { it.text.trim().startsWith("Pay") } == true }
        until("the pay button") { pay() != null }
        pay()!!.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
    }

    /** Has [server] answer GET [path] [millis] late, the first [times] times. */
    fun slow(server: StubServer, path: String, millis: Long, times: Int = Int.MAX_VALUE) {
        val (answer, params) = server.router.find("GET", path)!!
        var left = times
        server.router.get(path) { c ->
            if (left-- <= 0) answer(stubserver.Call(c.server, c.req, c.path, params)) else stubserver.Raw(okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/json").setBody(stubserver.gson.toJson(answer(stubserver.Call(c.server, c.req, c.path, params))))
                .setBodyDelay(millis, java.util.concurrent.TimeUnit.MILLISECONDS))
        }
    }

    /** Runs [block] with each call of the app made in it answered before the call returns, as on a fast line. */
    fun answeredAtOnce(block: () -> Unit) {
        val calls = ApiProvider.okHttpClient.dispatcher
        val pool = calls.executorService
        ReflectionHelpers.setField(calls, "executorServiceOrNull", object : ExecutorService by pool {
            override fun execute(command: Runnable) { pool.submit(command).get() }
        })
        try { block() } finally { ReflectionHelpers.setField(calls, "executorServiceOrNull", pool) }
    }

    /** Runs the main looper, laying out the windows as a frame would, until [done] holds; fails after a minute (a loaded machine), naming [what]. */
    fun until(what: String = "the app", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        // a check that reads the replacement server's store may meet it mid-change on the server's thread: not done yet
        while (!(try { done() } catch (e: ConcurrentModificationException) { false })) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Screen.layOut()
            Thread.sleep(20)
        }
    }

    private var onScreen: ActivityController<out Activity>? = null

    fun idle(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun open(intent: Intent): ActivityController<out Activity> {
        val previous = onScreen?.takeIf { it.get().application === ApplicationProvider.getApplicationContext<Application>() }
        previous?.pause()
        // Home's Meet page plays its stories without end (so does the Home an earlier test of the class left, when the launcher
        // opens before a new Home): frames come only as the clock moves, or one idle would draw them all.
        if (intent.component!!.className in listOf(HomeActivity::class.java.name, LauncherActivity::class.java.name)) ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup()
        previous?.stop()
        if (previous != null && previous.get().isFinishing) previous.destroy()
        onScreen = controller
        idle()
        return controller
    }

    /** Rebuilds the activity on screen as a configuration change does: its saved state goes to a new instance. */
    fun recreate(): Activity {
        val old = onScreen!!
        val state = Bundle()
        old.pause().saveInstanceState(state).stop().destroy()
        onScreen = Robolectric.buildActivity(old.get().javaClass, old.get().intent).setup(state)
        idle()
        return onScreen!!.get()
    }

    /** Launches [intent] and follows every activity it starts; returns the last one, which is on screen. */
    fun launch(intent: Intent): Activity {
        var activity = open(intent).get()
        while (true) {
            val next = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity ?: break
            activity = open(next).get()
        }
        return activity
    }
}
