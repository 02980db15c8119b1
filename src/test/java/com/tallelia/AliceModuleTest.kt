package com.tallelia

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import backend.OnboardingBackend
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lordabex.onboarding.ApiEndpoints
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Alice module's jobs that need no camera, as JavaScript calls them, against the onboarding backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AliceModuleTest {
    /**
     * useHost and OnboardingBackend.start share this port, and tearDown restores the host setting
     * to it after tests that point it elsewhere.
     */
    private val port = 18790
    private val token = OnboardingBackend.USER_TOKEN
    private lateinit var alice: AliceModule

    companion object {
        init {
            // Retrofit delivers its callbacks on the main thread as on a device (it looks for the Dalvik VM).
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            // Forcing Platform's class initialization here, while the property reads Dalvik, makes
            // its one-time detection choose the Android behaviour; the real name is restored right
            // after.
            Class.forName("retrofit2.Platform")
            System.setProperty("java.vm.name", vm)
        }
    }

    /** A promise as React Native hands it to a @ReactMethod: it keeps what the module settles it with. */
    @Before
    fun setUp() {
        useHost(port)
        OnboardingBackend.start(port)
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        alice = AlicePackage().createNativeModules(context).single() as AliceModule
        // The activity is resumed only after the module exists, giving the context a current
        // activity; commandsThatNeedAnActivityAreRejectedWithoutOne shows what happens without
        // this step.
        context.onHostResume(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        // Production is chosen explicitly, so request paths take the production form that the
        // tests assert.
        alice.setCommandsEnvironment("PRODUCTION")
    }

    @After
    fun tearDown() = useHost(port)

    private fun useHost(port: Int) {
        System.setProperty(ApiEndpoints.HOST_SETTING, "http://127.0.0.1:$port")
    }

    /**
     * Runs the job with a fresh promise and waits until it settles; the caller casts value or
     * reads error.
     */
    private fun call(job: (Promise) -> Unit): JsPromise {
        val promise = JsPromise()
        job(promise)
        settle { promise.settled }
        return promise
    }

    /**
     * Alternates running the main looper's ready tasks with 10 ms sleeps for up to 10 s. Retrofit
     * posts its callbacks to that looper, so they only run here. The method fails with "timed out"
     * if done() is still false at the end.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /**
     * The command resolves a JSON string, and only its user object is returned.
     */
    private fun userStatus(): JSONObject =
        JSONObject(call { alice.commandGetUserStatus(token, it) }.value as String).getJSONObject("user")

    @Test
    fun setCommandsEnvironmentChoosesTheBackendOfLaterCalls() {
        // Any name other than the known ones falls back to the production path, which the second
        // call shows.
        alice.setCommandsEnvironment("STAGING")
        userStatus()
        alice.setCommandsEnvironment("anything else")
        userStatus()
        // Only the last two status requests count: the two made in this test, after any earlier
        // requests the backend logged.
        val calls = OnboardingBackend.requests().filter { it.endsWith("/user/status") }.takeLast(2)
        assertEquals(
            listOf("GET /apis.staging.idcheck.example/onboarding/user/status", "GET /apis.idcheck.example/onboarding/user/status"),
            calls
        )
    }

    @Test
    fun commandGetUserStatusResolvesTheStatusOfTheUser() {
        val user = userStatus()
        assertTrue(user.has("uploaded_face"))
        assertEquals(false, user.getJSONObject("document_limit_reached").getBoolean("idcard"))
    }

    @Test
    fun commandGetDocumentsSupportedResolvesTheDocumentHierarchy() {
        val supported = call { alice.commandGetDocumentsSupported(token, it) }.value as String
        val idCards = JSONObject(supported).getJSONObject("hierarchy").getJSONObject("idcard").getJSONArray("issuing_countries")
        assertTrue(idCards.toString().contains("\"ESP\""))
    }

    @Test
    fun commandCreateDocumentResolvesTheIdOfTheDocumentThatTheBackendKeeps() {
        val idCard = call { alice.commandCreateDocument(token, "IDCARD", "ESP", it) }.value as String
        // Each resolved id is a key into the documents object of the user status, which shows the
        // backend stored both documents.
        val passport = call { alice.commandCreateDocument(token, "PASSPORT", "AUTO", it) }.value as String
        val documents = userStatus().getJSONObject("documents")
        assertEquals("idcard", documents.getJSONObject(idCard).getString("type"))
        assertEquals("AUTO", documents.getJSONObject(passport).getString("issuing_country"))
    }

    @Test
    fun commandEventsReachTheBackend() {
        userStatus()
        // The command event may reach the backend after the promise has settled, so it is awaited
        // rather than checked once.
        settle {
            OnboardingBackend.events(token).any {
                it.getString("type") == "sdk.onboarding.command.succeeded" &&
                    it.getJSONObject("attributes").getString("type") == "get_user_status"
            }
        }
    }

    @Test
    fun documentsOfCountriesThatTheBackendDoesNotListAreRefused() {
        // Both type and country pairs are refused with the same text.
        assertEquals("Invalid Issuing Country Error", call { alice.commandCreateDocument(token, "IDCARD", "USA", it) }.error)
        assertEquals("Invalid Issuing Country Error", call { alice.commandCreateDocument(token, "PASSPORT", "ESP", it) }.error)
    }

    @Test
    fun commandsThatNeedAnActivityAreRejectedWithoutOne() {
        // This context never receives onHostResume, so it has no current activity, and all three
        // commands reject with the same message.
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val alone = AlicePackage().createNativeModules(context).single() as AliceModule
        val jobs = listOf<(Promise) -> Unit>(
            { alone.commandGetUserStatus(token, it) },
            { alone.commandGetDocumentsSupported(token, it) },
            { alone.commandCreateDocument(token, "IDCARD", "ESP", it) }
        )
        assertEquals(List(3) { "Activity doesn't exist" }, jobs.map { call(it).error })
    }

    @Test
    fun statusCodesReachJavaScriptAsTheirErrorTexts() {
        assertEquals("401: Invalid User Token Invalid user token", call { alice.commandGetUserStatus("unknown", it) }.error)
        // A server on an ephemeral loopback port answers every path with the status held in status
        // and a JSON body whose detail is d.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val status = AtomicInteger()
        server.createContext("/") { exchange ->
            val body = """{"detail":"d"}""".toByteArray()
            // A length of -1 means no response body, so a 204 reply sends headers only.
            exchange.sendResponseHeaders(status.get(), if (status.get() == 204) -1 else body.size.toLong())
            if (status.get() != 204) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        try {
            useHost(server.address.port)
            // The environment is set again after useHost so the module builds its requests against
            // the new host.
            alice.setCommandsEnvironment("PRODUCTION")
            // One request runs per code, with status set just before it, and the map pairs each
            // code with its rejection text.
            val texts = listOf(204, 403, 500).associateWith { code ->
                status.set(code)
                call { alice.commandGetUserStatus(token, it) }.error
            }
            assertEquals(
                mapOf(204 to "Insufficient Faces", 403 to "403: Invalid User Token d", 500 to "500: Server Error: d"),
                texts
            )
        } finally {
            server.stop(0)
        }
        // Nothing is expected to listen on loopback port 1, so the request fails to connect and
        // rejects with the connection text.
        useHost(1)
        alice.setCommandsEnvironment("PRODUCTION")
        assertEquals("Connection Error", call { alice.commandGetUserStatus(token, it) }.error)
    }

    @Test
    fun theSandboxRefusesSignUps() {
        val before = OnboardingBackend.requests().size
        // Only sandbox requests made after before count, so earlier tests' requests are ignored.
        fun sandboxCalls() = OnboardingBackend.requests().drop(before).filter { "/sandbox/" in it }
        // An invalid e-mail is refused before any request is sent, so sandboxCalls stays empty.
        assertEquals("invalid email", call { alice.logInWithSandbox("trial", "not an e-mail", "SANDBOX", "", "", it) }.error)
        assertEquals(emptyList<String>(), sandboxCalls())
        assertEquals("Invalid Sandbox Token",
            call { alice.logInWithSandbox("trial", "ada@example.com", "SANDBOX", "Ada", "L", it) }.error)
        assertEquals(listOf("POST /apis.sandbox.idcheck.example/onboarding/sandbox/user"), sandboxCalls())
    }
}
