/*
 * Robolectric tests of the services a host calls after start: Facebook login, sharing, in-app
 * review, Firebase messages and tokens, Adjust attribution, and tracking through AdjustTrackUtils
 * and StatisticsUtils. Each test begins from SdkTestSupport.reset, and most then call host, which
 * gives SdkBootstrap the state of a passed licence check, the recording callback and a live
 * activity. The main looper runs only when a test calls idle, so delayed work runs exactly when
 * idle covers its time. Results are read from what the callback heard and from what Adjust,
 * WorkManager and ThinkingAnalyticsSDK recorded.
 */
package com.example.ad_lib

import ad.callback.SdkBootstrap
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import cn.thinkingdata.android.ThinkingAnalyticsSDK.trackedEvents as tracked
import cn.thinkingdata.android.ThinkingAnalyticsSDK.userProperties as users
import com.adjust.sdk.Adjust
import com.example.ad_lib.SdkTestSupport.idle
import com.example.ad_lib.SdkTestSupport.passLicence
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.firebase.MyFirebaseMessagingService
import com.example.ad_lib.firebase.MyWorker
import com.example.ad_lib.sdk.AdjustTrackUtils
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.RemoteMessage
import facebook.FacebookLogin
import facebook.ProfileRequestCallback
import java.lang.ref.SoftReference
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import review.ReviewHelper

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /**
     * JUnit makes a new test instance for each test, so every test's callback starts with nothing
     * heard.
     */
    private val cb = RecordingCallback()
    private val none = emptyList<String>()
    private val URL = "https://x.example"

    @Before
    fun setUp() = SdkTestSupport.reset()

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * passLicence must come first, since it puts the application into SdkBootstrap. The callback
     * and activity are then written straight into SdkBootstrap rather than through
     * registerSDKCallBack, which also starts the ad networks and makes the next idle throw, as a
     * test below shows.
     */
    private fun host(): Activity {
        passLicence()
        val activity = activity()
        SdkTestSupport.set(SdkBootstrap, "callback", cb)
        SdkTestSupport.set(SdkBootstrap, "currentActivityRef", SoftReference(activity))
        return activity
    }

    /**
     * reset refills trackedEvents with what it held at the first snapshot, so filtering by name
     * finds this test's events.
     */
    private fun events(name: String) = tracked.filter { it.eventName == name }

    @Test
    fun `loginFB logs in and stops reading the Graph answer`() {
        host()
        WCommercialSDK.loginFB()
        // FacebookLogin.fetchProfile: the hidden key of the profile picture finds no object in the answer
        assertThrows(NullPointerException::class.java) { idle() }
        // Nothing reaches the host, because the exception ends the profile fetch before either
        // callback runs.
        assertEquals(none, cb.heard)
    }

    @Test
    fun `Facebook login cancel and error reach the host`() {
        host()
        WCommercialSDK.loginFB()
        // Reads the callback that loginFB registered on LoginManager and calls it as the Facebook
        // login would on a cancel and on a failure.
        @Suppress("UNCHECKED_CAST")
        val login = SdkTestSupport.get(LoginManager.getInstance(), "callback") as FacebookCallback<LoginResult>
        login.onCancel()
        login.onError(FacebookException("denied"))
        assertEquals(listOf("onFbCancel", "onFbError"), cb.heard)
    }

    @Test
    fun `failed picture request falls back to the login info that getFaceBookInfo reads`() {
        host()
        assertNull(WCommercialSDK.getFaceBookInfo())
        val info = FaceBookInfo("42", "Ann", "")
        GraphRequest(null, "/42/picture", null, HttpMethod.GET,
            ProfileRequestCallback(FacebookLogin.FacebookProfileCallback(info))).executeAsync()
        // Runs the asynchronous Graph answer. The request fails here, so the callback reports the
        // info it was built with and stores it for getFaceBookInfo.
        idle()
        assertEquals(listOf("onFbSuccess(42)"), cb.heard)
        assertEquals(info, WCommercialSDK.getFaceBookInfo())
    }

    @Test
    fun `Facebook share goes through the share dialog, not an intent`() {
        val activity = host()
        WCommercialSDK.shareMessage("Play", URL, ShareMethod.Type_FaceBook)
        idle()
        assertEquals(listOf("onShareCallBack(true)"), cb.heard)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun `system share starts the intent and its result tells the host`() {
        val activity = host()
        WCommercialSDK.shareMessage("Play", URL, ShareMethod.Type_System)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, started.requestCode)
        assertNull(started.intent.`package`)
        // The shared text is the message, a newline, then the URL.
        assertTrue(started.intent.extras!!.keySet().any { started.intent.getStringExtra(it) == "Play\n$URL" })
        // A result under any other request code is ignored. The code 999999 reports success, here
        // with RESULT_OK and no data.
        WCommercialSDK.onActivityResult(1, Activity.RESULT_OK, null)
        assertEquals(none, cb.heard)
        WCommercialSDK.onActivityResult(999999, Activity.RESULT_OK, null)
        assertEquals(listOf("onShareCallBack(true)"), cb.heard)
    }

    @Test
    fun `share to an app that is not installed opens the chooser`() {
        val activity = host()
        WCommercialSDK.shareMessage("Play", URL, ShareMethod.Type_WhatsApp)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, started.requestCode)
        // WhatsApp is not installed under Robolectric, so the share intent, with no package set,
        // is wrapped in a chooser under the same request code.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        @Suppress("DEPRECATION")
        assertNull((started.intent.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)!!.`package`)
    }

    @Test
    fun `requestReview runs the review flow and reports no failure`() {
        val activity = host()
        WCommercialSDK.requestReview(activity)
        // The review flow is posted to the main looper, so it is still pending right after the
        // call.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
        idle()
        assertEquals(none, cb.heard)
    }

    @Test
    fun `failed review request or launch tells the host`() {
        val activity = host()
        // Calls ReviewHelper's completion handlers directly with failed tasks. A failed request
        // and a failed launch each report one failure.
        ReviewHelper.onReviewFlowComplete(ReviewManagerFactory.create(activity), activity, Tasks.forException(Exception("no play")))
        ReviewHelper.onLaunchFlowComplete(Tasks.forException(Exception("no play")), Tasks.forException(Exception("closed")))
        assertEquals(listOf("onReviewTriggerFail", "onReviewTriggerFail"), cb.heard)
    }

    @Test
    fun `initFirebaseMessage asks for the notification permission after 1800 ms`() {
        val activity = host()
        val intent = Intent()
        WCommercialSDK.initFirebaseMessage(activity, intent)
        // The intent is stored at once; only the permission request waits.
        assertEquals(intent, SdkBootstrap.pendingIntent)
        idle(1799)
        // SdkBootstrap.requestNotificationPermission: ActivityCompat refuses the hidden, hence empty, permission name
        assertThrows(IllegalArgumentException::class.java) { idle(1) }
    }

    @Test
    fun `requestFCMToken gives the host the token`() {
        host()
        WCommercialSDK.requestFCMToken()
        idle()
        assertEquals(listOf("onFCMTokenCallBack(true)"), cb.heard)
    }

    @Test
    fun `data message schedules MyWorker`() {
        val context = RuntimeEnvironment.getApplication()
        // Androidx startup's provider, registered under the application id plus .androidx-startup,
        // initialises WorkManager, which getInstance then needs.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.ad_lib.androidx-startup")
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage("sender", mapOf("k" to "v"), null))
        // WorkManager tags each request with its worker's class name, so this finds the work
        // however it was built. One data message enqueues one request.
        val work = WorkManager.getInstance(context).getWorkInfosByTag(MyWorker::class.java.name).get()
        assertEquals(1, work.size)
    }

    @Test
    fun `notification message stops at the notification manager`() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // MyFirebaseMessagingService.sendNotification: the hidden system-service name gives no NotificationManager
        assertThrows(NullPointerException::class.java) {
            service.onMessageReceived(RemoteMessage("sender", null, RemoteMessage.Notification("Hi", "Body")))
        }
    }

    @Test
    fun `a new token reaches the host, an empty one does not`() {
        host()
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The empty token is dropped and the non-empty one is reported once.
        service.onNewToken("")
        service.onNewToken("token")
        assertEquals(listOf("onFCMTokenCallBack(true)"), cb.heard)
    }

    @Test
    fun `first session attribution reaches the registered host once`() {
        val app = passLicence()
        SdkTestSupport.set(SdkBootstrap, "callback", cb)
        // Only the callback field is set; no host is registered through registerSDKCallBack.
        SdkBootstrap.initSecondary(app)
        // Attribution arrives only once an activity is built, as the 5 s test below shows.
        // idle(6000) also passes the 5 s wait, yet the host hears one result.
        activity()
        idle(6000)
        assertEquals(listOf("onAdjustCallBack(true)"), cb.heard)
    }

    @Test
    fun `attribution known before the host registers is told in registerSDKCallBack`() {
        val app = RuntimeEnvironment.getApplication()
        // Adjust starts and resumes before the SDK does, so its attribution already exists when
        // initSecondary runs.
        Adjust.onCreate(AdjustConfig(app, "earlier-run", "sandbox"))
        Adjust.onResume()
        idle()
        passLicence()
        SdkBootstrap.initSecondary(app)
        idle()
        assertEquals(none, cb.heard)
        WCommercialSDK.registerSDKCallBack(activity(), cb)
        // The host is told synchronously inside registerSDKCallBack, before the looper runs.
        assertEquals(listOf("onAdjustCallBack(true)"), cb.heard)
        // the ad networks registerSDKCallBack starts stop at the hidden custom-config URL (see StartTest)
        assertThrows(IllegalArgumentException::class.java) { idle() }
    }

    @Test
    fun `without attribution the 5 s wait tells the host false, a late one is not told again`() {
        val app = passLicence()
        SdkTestSupport.set(SdkBootstrap, "callback", cb)
        SdkBootstrap.initSecondary(app)
        // 4900 ms falls short of the 5000 ms wait. The next 200 ms reach 5100, past it, so the
        // host hears false.
        idle(4900)
        assertEquals(none, cb.heard)
        idle(200)
        assertEquals(listOf("onAdjustCallBack(false)"), cb.heard)
        activity()
        idle()
        assertNotNull(Adjust.getAttribution())
        // The attribution that arrives after the wait has ended is not reported a second time.
        assertEquals(listOf("onAdjustCallBack(false)"), cb.heard)
    }

    @Test
    fun `AdjustTrackUtils hands events to Adjust and drops null`() {
        SdkBootstrap.initSecondary(passLicence())
        val event = AdjustEvent("abc123")
        AdjustTrackUtils.trackEvent(null)
        AdjustTrackUtils.trackEvent(event)
        assertEquals(listOf(event), Adjust.trackedEvents)
    }

    @Test
    fun `StatisticsUtils events and user properties reach ThinkingData`() {
        passLicence()
        // Event properties come as a JSON string or not at all. User properties come as a string
        // or a JSONObject, and both kinds merge into userProperties.
        StatisticsUtils.trackEvent("level_up", """{"n":1}""")
        StatisticsUtils.trackEvent("opened")
        StatisticsUtils.trackUserProperty("""{"vip":true}""")
        StatisticsUtils.trackUserProperty(JSONObject().put("coins", 5))
        assertEquals(1, events("level_up").single().properties.getInt("n"))
        assertEquals(1, events("opened").size)
        assertTrue(users.getBoolean("vip"))
        assertEquals(5, users.getInt("coins"))
    }

    @Test
    fun `malformed JSON is dropped before ThinkingData`() {
        passLicence()
        StatisticsUtils.trackEvent("broken", "not json")
        // Sizes are compared before and after, so keys set earlier do not affect the check.
        val before = users.length()
        StatisticsUtils.trackUserProperty("{broken")
        assertEquals(0, events("broken").size)
        assertEquals(before, users.length())
    }

    @Test
    fun `level events carry the level plus 100000`() {
        passLicence()
        val levels = with(StatisticsUtils) {
            listOf(::trackLevelStart, ::trackLevelEnter, ::trackLevelProp, ::trackLevelRetry, ::trackLevelRevive, ::trackLevelFail, ::trackLevelWin)
        }
        levels.forEachIndexed { i, track ->
            track(i + 1)
            // Level n is tracked as n + 100000, so trackLevelWin(7), the last call, must show
            // 100007. Only the latest event is read.
            assertTrue(tracked.last().properties.toString().contains("${100001 + i}"))
        }
    }

    @Test
    fun `time strings are formatted by ThinkingData`() {
        passLicence()
        // Time 0 reads as midnight on 1 January 1970 only if the config's time zone is UTC;
        // TDConfig falls back to the JVM default when none is set. 86 400 000 ms is one day.
        assertEquals("1970-01-01 00:00:00.000", StatisticsUtils.getTimeByTimeMillis(0))
        assertEquals("1970-01-02 00:00:00.000", StatisticsUtils.getTimeByDate(Date(86_400_000)))
    }
}
