package com.lordabex.onboarding.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.OnboardingBackend
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.lordabex.onboarding.R
import com.lordabex.onboarding.camera3.CaptureCamera
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.activities.document.IntermediateDocumentStageActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentCapturerActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentFilesNavigatorActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentPDFViewerActivity
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document2.AiDocumentDetector
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.lordabex.onboarding.ui.view.SelfieWithChallengeCapturerActivity
import com.lordabex.onboarding.ui.view.country.CountrySelectionActivity
import com.lordabex.onboarding.ui.view.document.AnyDocumentCaptureActivity
import com.lordabex.onboarding.ui.view.selection.CountryDocumentSelectionActivity
import com.lordabex.onboarding.ui.view.status.StatusActivity
import com.tallelia.AliceActivity
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import com.tallelia.JsPromise
import host.PhoneStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * runOnboarding as React Native calls it, through AliceActivity and the onboarding screens, against the backend
 * stand-in. The selfie and document camera screens are stood in for by their uploads through the session's own client;
 * the selfie challenge and the other trusted document's camera run on the phone stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingScreensTest {

    private lateinit var token: String
    private lateinit var context: ReactApplicationContext
    private lateinit var host: Activity
    private lateinit var alice: Activity
    private lateinit var toAlice: Intent
    private lateinit var toStatus: Intent
    /**
     * JUnit creates a new instance for each test, so each test has its own promise; value holds
     * the resolved JSON string and error holds the rejection code.
     */
    private val promise = JsPromise()

    @Before
    fun setUp() {
        OnboardingBackend.start(PORT)
        token = OnboardingBackend.newUser()
        // A plain, fully set-up Activity plays the React Native host; runOnboarding's
        // AliceActivity intent is later read from its started activities.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        context = ReactApplicationContext(host.application)
        // Makes host the context's resumed activity before runOnboarding is called.
        context.onHostResume(host)
    }

    @Test
    fun selfieStageThenFinishResolvesTheUserStatus() {
        // Instead of running the selfie camera, the test uploads a 64-byte video through the
        // client carried in the selfie intent, then hands RESULT_OK back with no data, as the
        // screen would.
        val status = openStatus(mapOf("stage" to "addSelfie"))
        val selfie = tapStage(status, 0)!!
        assertEquals(SelfieCapturerActivity::class.java.name, selfie.component!!.className)
        upload { client(selfie).uploadVideo(ByteArray(64), it) }
        shadowOf(status).receiveResult(selfie, Activity.RESULT_OK, null)
        // The result makes the status screen reload; the start button becomes enabled only when
        // loading is done, so finishing before that would hit a disabled button.
        waitLoaded(status)

        finishOnboarding(status)
        // uploaded_face is true only if the dummy video reached the backend under this test's
        // token.
        assertTrue(JSONObject(promise.value as String).getJSONObject("userStatus").getJSONObject("user").getBoolean("uploaded_face"))
    }

    /**
     * The challenge on the phone stand-in: its face starts the recording and shows the document box, the card held there
     * ends it, and the recorded range is uploaded. The document model comes through the SDK's Firebase app, made from
     * options that nobody decodes here: the test makes that app and puts the model where a download leaves it.
     */
    @Test
    fun selfieWithChallengeStageRecordsTheFaceThenTheCardHeldInTheBox() {
        PhoneStandIn.start(0)
        // initializeApp throws if an app with this name already exists, which is why the finally
        // block deletes it.
        val app = FirebaseApp.initializeApp(host, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key")
            .setProjectId("project").build(), "ONBOARDING_FIREBASE_APP")
        // mkdirs on the parent comes first because writeBytes does not create directories.
        File(host.filesDir, "ml_models/document-background-classifier.tflite").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        try {
            val status = openStatus(mapOf("stage" to "addSelfieWithChallenge"))
            val toChallenge = tapStage(status, 0)!!
            val challenge = Robolectric.buildActivity(SelfieWithChallengeCapturerActivity::class.java, toChallenge).setup()
            pump { challenge.get().isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(challenge.get()).resultCode)
            // The challenge's own result intent is passed on, so the status screen gets exactly
            // what the capturer returned.
            shadowOf(status).receiveResult(toChallenge, Activity.RESULT_OK, shadowOf(challenge.get()).resultIntent)
            // The challenge controller is torn down before the status screen reloads, so its
            // camera and threads are released first.
            challenge.pause().stop().destroy()
            waitLoaded(status)
            finishOnboarding(status)
            assertTrue(JSONObject(promise.value as String).getJSONObject("userStatus").getJSONObject("user").getBoolean("uploaded_face"))
        } finally {
            app.delete()
            // labeler is static (it is set on a null receiver); clearing it keeps a labeler built
            // on the deleted app from carrying into the next test.
            AiDocumentDetector::class.java.getDeclaredField("labeler").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun backThenLeaveRejectsCancel() {
        val status = openStatus(mapOf("stage" to "addSelfie"))
        // On the status screen, back asks for confirmation instead of leaving; the positive button
        // confirms.
        status.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(status.isFinishing)
        // The finished status result travels up through AliceActivity to the module, which rejects
        // the promise with the code cancel.
        settle(status)
        assertEquals("cancel", promise.error)
    }

    @Test
    fun documentStageCapturesEachSideThenCompletes() {
        // With a known issuing country, tapping the card goes straight to the side selector
        // instead of the country picker.
        val status = openStatus(mapOf("stage" to "addDocument", "type" to "idcard", "issuingCountry" to "ESP"))
        val stage = tapStage(status, 0)!!
        captureDocument(status, stage)
        finishOnboarding(status)
        val documents = JSONObject(promise.value as String).getJSONObject("userStatus").getJSONObject("user").getJSONObject("documents")
        // Only one document is created, so the first key in the documents map is that one.
        assertTrue(documents.getJSONObject(documents.keys().next()).getBoolean("completed"))
    }

    @Test
    fun documentWithoutCountryGoesThroughTheCountryPickerToRecognition() {
        val status = openStatus(mapOf("stage" to "addDocument", "type" to "idcard", "issuingCountry" to "SELECT"))
        val stage = tapStage(status, 0)!!
        val side = Robolectric.buildActivity(IntermediateDocumentStageActivity::class.java, stage).setup().get()
        // With SELECT as the issuing country, the side selector starts the country and document
        // selection right away.
        val toSelection = shadowOf(side).nextStartedActivityForResult.intent
        val selection = Robolectric.buildActivity(CountryDocumentSelectionActivity::class.java, toSelection).setup().get()
        // The progress bar stays visible until the selection screen has loaded its lists from the
        // backend.
        pump { selection.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }

        selection.findViewById<View>(R.id.countryButton).performClick()
        val toCountries = shadowOf(selection).nextStartedActivityForResult.intent
        val countries = Robolectric.buildActivity(CountrySelectionActivity::class.java, toCountries).setup().get()
        // The query does not spell any country name exactly, yet the list must narrow to one row;
        // the capture intent below shows that this row is PRT.
        countries.findViewById<SearchView>(R.id.country_search_view).setQuery("Portgal", false)
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        val list = layOut(countries.findViewById(R.id.country_recycler_view))
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The country picker's result, with the chosen country, goes back to the selection screen.
        shadowOf(selection).receiveResult(toCountries, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)

        // the stand-in recognises documents of every country, so no type is asked for
        selection.findViewById<View>(R.id.button_start_doc_capture).performClick()
        val toCapture = shadowOf(selection).nextStartedActivityForResult.intent
        assertEquals(AnyDocumentCaptureActivity::class.java.name, toCapture.component!!.className)
        assertEquals("PRT", toCapture.getStringExtra("issuingCountry"))
        assertEquals(listOf(DocumentType.IDCARD), toCapture.getSerializableExtra("allowedTypes"))

        // The capture intent itself is returned as the result data, which is enough for the
        // selection screen to finish with RESULT_OK.
        shadowOf(selection).receiveResult(toCapture, Activity.RESULT_OK, toCapture)
        shadowOf(side).receiveResult(toSelection, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(side).resultCode)
        // Counts status loads before the result arrives; exactly one more user/status request must
        // follow once the status screen receives it.
        val loads = OnboardingBackend.requests().count { it.endsWith("user/status") }
        shadowOf(status).receiveResult(stage, shadowOf(side).resultCode, shadowOf(side).resultIntent)
        waitLoaded(status)
        assertEquals(loads + 1, OnboardingBackend.requests().count { it.endsWith("user/status") })
    }

    @Test
    fun aDeviceCountryThatTheBackendDoesNotListLeavesTheCountryToPick() {
        val locale = Locale.getDefault()
        // The default locale is JVM-wide, which is why the finally block restores it for the other
        // tests.
        Locale.setDefault(Locale.JAPAN)
        try {
            val status = openStatus(mapOf("stage" to "addDocument", "type" to "idcard", "issuingCountry" to "SELECT"))
            val side = Robolectric.buildActivity(IntermediateDocumentStageActivity::class.java, tapStage(status, 0)!!).setup().get()
            val toSelection = shadowOf(side).nextStartedActivityForResult.intent
            val selection = Robolectric.buildActivity(CountryDocumentSelectionActivity::class.java, toSelection).setup().get()
            pump { selection.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
            // With no listed match for the device's country, no dialog comes up and the start
            // button stays disabled until a country is picked.
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
            assertFalse(selection.findViewById<View>(R.id.button_start_doc_capture).isEnabled)
            selection.findViewById<View>(R.id.countryButton).performClick()
            assertEquals(CountrySelectionActivity::class.java.name, shadowOf(selection).nextStartedActivityForResult.intent.component!!.className)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun otherTrustedDocumentFromAPickedPdfFile() {
        val status = openStatus(mapOf("stage" to "addOtherTrustedDocument", "title" to "Payslip", "category" to "payslip"))
        tapStage(status, 0)
        // Tapping the card opens a dialog that offers a file or the camera as the source.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fileSelectButton).performClick()
        val toFiles = shadowOf(status).nextStartedActivityForResult.intent
        val files = Robolectric.buildActivity(OtherTrustedDocumentFilesNavigatorActivity::class.java, toFiles).setup().get()
        // The navigator opens the system picker at once, as an implicit intent with no component.
        val picker = shadowOf(files).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // The smallest content that begins and ends like a PDF file.
        val pdf = File.createTempFile("payslip", ".pdf").apply { writeBytes("%PDF-1.4\n%%EOF\n".toByteArray()) }
        // The picker's answer is a file URI pointing at the temporary PDF.
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))

        // the file is gone when Send is first tapped: an error, and Send again once it is back
        sendFromViewer(files) { viewer ->
            pdf.delete()
            viewer.findViewById<View>(R.id.sendPdfButton).performClick()
            // Sending a missing file shows an error dialog and leaves Send enabled, so the user
            // can try again.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertTrue(viewer.findViewById<View>(R.id.sendPdfButton).isEnabled)
            // The file is rewritten so that the Send which sendFromViewer taps next succeeds.
            pdf.writeBytes("%PDF-1.4\n%%EOF\n".toByteArray())
        }
        shadowOf(status).receiveResult(toFiles, shadowOf(files).resultCode, shadowOf(files).resultIntent)
        waitLoaded(status)
        finishOnboarding(status)
        // After a successful send, the user has a non-null other_trusted_documents entry.
        assertFalse(JSONObject(promise.value as String).getJSONObject("userStatus").getJSONObject("user").isNull("other_trusted_documents"))
    }

    @Test
    fun otherTrustedDocumentFromCameraPagesUploadsTheirPdf() {
        PhoneStandIn.start(0)
        // Camera permission is granted beforehand, so the capturer opens the camera without
        // asking.
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        val status = openStatus(mapOf("stage" to "addOtherTrustedDocument", "title" to "Payslip", "category" to "income"))
        tapStage(status, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.selectCameraButton).performClick()
        val toCamera = shadowOf(status).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(OtherTrustedDocumentCapturerActivity::class.java, toCamera).setup().get()
        val root = camera.window.decorView as ViewGroup
        // The shutter, the first ImageButton in the window, appears only once the camera is open.
        pump { views(root).any { it is ImageButton } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the phone shows the camera's first frames
        val shutter = views(root).first { it is ImageButton }
        // Two shutter taps capture two pages.
        shutter.performClick()
        shutter.performClick()
        idle()
        // The preview button is found by its text, since it is matched by nothing else here.
        views(root).first { it is Button && it.text == camera.getString(R.string.onboarding_otd_preview) }.performClick()

        // The PDF viewer here is started by the capturer, not by the status screen.
        sendFromViewer(camera)
        shadowOf(status).receiveResult(toCamera, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        waitLoaded(status)
        finishOnboarding(status)
        // ISO_8859_1 maps every byte to one char, so binary PDF bytes can be searched as text
        // without decoding errors.
        val pdf = String(OnboardingBackend.otherTrustedDocuments(token).single(), Charsets.ISO_8859_1)
        // The word boundary matches "/Type /Page" but not the "/Type /Pages" tree node, so two
        // shutter taps must give a count of 2.
        assertEquals(2, Regex("/Type /Page\\b").findAll(pdf).count())
        val documents = JSONObject(promise.value as String).getJSONObject("userStatus").getJSONObject("user").getJSONObject("other_trusted_documents")
        // The category given in the config ("income") must reach the stored document.
        assertEquals("income", documents.getJSONObject(documents.keys().next()).getString("category"))
    }

    @Test
    fun forcedOrderKeepsALaterStageLockedUntilTheEarlierIsDone() {
        val status = openStatus(
            mapOf("stage" to "addSelfie"),
            mapOf("stage" to "addDocument", "type" to "passport", "issuingCountry" to "AUTO"),
            force = true
        )
        // With forceStagesOrder, tapping the second card starts nothing while the selfie stage is
        // not done, so tapStage returns null.
        assertNull(tapStage(status, 1))

        val selfie = tapStage(status, 0)!!
        upload { client(selfie).uploadVideo(ByteArray(64), it) }
        shadowOf(status).receiveResult(selfie, Activity.RESULT_OK, null)
        waitLoaded(status)
        // After the selfie upload and reload, the same card opens the document side selector.
        assertEquals(IntermediateDocumentStageActivity::class.java.name, tapStage(status, 1)!!.component!!.className)
    }

    @Test
    fun configStagesAreListedInTheirOrderAndUnknownOnesSkipped() {
        val status = openStatus(
            mapOf("stage" to "addSelfieWithChallenge"),
            mapOf("stage" to "addFingerprint"),
            mapOf("stage" to "addDocument", "type" to "passport", "issuingCountry" to "AUTO"),
            mapOf("stage" to "addOtherTrustedDocument", "title" to "Last payslip")
        )
        // addFingerprint has no card; the list holds only the three known stages, in config order.
        val list = layOut(list(status))
        val titles = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.stage_title).text.toString()
        }
        // The passport title comes from the document type's string resource, while the other
        // trusted document shows the title given in the config.
        assertEquals(listOf(status.getString(R.string.stage_title_selfie_with_challenge),
            status.getString(R.string.stage_title_passport), "Last payslip"), titles)
    }

    @Test
    fun anInvalidUserTokenEndsTheStatusScreenWithTheError() {
        token = "unknown-token"
        // The start button is never enabled on this path, so waiting for it is skipped.
        val status = openStatus(mapOf("stage" to "addSelfie"), loaded = false)
        pump { status.isFinishing }
        // The status screen finishes by itself with result code 2024 and an onboardingError extra.
        assertEquals(2024, shadowOf(status).resultCode)
        assertTrue(shadowOf(status).resultIntent.hasExtra("onboardingError"))
    }

    /** The capture cameras keep the opened camera in a static field: the system frees it with the process. */
    @After
    fun releaseCamera() {
        // The field is static (set on a null receiver), so clearing it after every test stops an
        // opened camera from carrying into the next test.
        CaptureCamera::class.java.getDeclaredField("camera").apply { isAccessible = true }.set(null, null)
    }

    // ---- the flow's steps ----

    private fun openStatus(vararg stages: Map<String, String>, force: Boolean = false, loaded: Boolean = true): StatusActivity {
        // Nested lists and maps as React Native's ReadableNativeMap.toHashMap() hands them on
        val config = JavaOnlyMap.of("stages", stages.toList(), "forceStagesOrder", force)
        // The stages are passed as a plain List of Maps inside a JavaOnlyMap; the module starts
        // AliceActivity from host.
        module().runOnboarding(token, config, promise)
        toAlice = shadowOf(host).nextStartedActivityForResult.intent
        // AliceActivity starts the status screen as soon as it is set up; its intent is kept in
        // toStatus for settle.
        alice = Robolectric.buildActivity(AliceActivity::class.java, toAlice).setup().get()
        toStatus = shadowOf(alice).nextStartedActivityForResult.intent
        val status = Robolectric.buildActivity(StatusActivity::class.java, toStatus).setup().get()
        // loaded is false only when loading is expected to fail, because waitLoaded would
        // otherwise time out.
        if (loaded) waitLoaded(status)
        return status
    }

    /**
     * The package's first native module is the AliceModule, built on this test's context.
     */
    private fun module() = AlicePackage().createNativeModules(context)[0] as AliceModule

    private fun list(status: Activity) = status.findViewById<RecyclerView>(R.id.onboarding_stages)

    /** Taps the card at this index; the screen that it started, if any. */
    private fun tapStage(status: StatusActivity, index: Int): Intent? {
        // Taps the card's item view, then idles the looper so that work the click posted has run
        // before the started activity is read.
        layOut(list(status)).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
        // Returns null when the tap started nothing, as with a locked stage.
        return shadowOf(status).nextStartedActivityForResult?.intent
    }

    /** The side selector of a known document: each side "captured" (uploaded) in turn, then back to the parent. */
    private fun captureDocument(parent: Activity, toSides: Intent) {
        val sides = Robolectric.buildActivity(IntermediateDocumentStageActivity::class.java, toSides).setup().get()
        // Waits until the front side row is inflated and the loading spinner is hidden, so the
        // rows can be clicked.
        pump { sides.findViewById<View>(R.id.front_side) != null && sides.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
        // These are the two side rows; the selector finishes on its own once both sides are
        // uploaded.
        for (row in listOf(R.id.constraintLayout, R.id.constraintLayout3)) {
            sides.findViewById<View>(row).performClick()
            val capture = shadowOf(sides).nextStartedActivityForResult.intent
            assertEquals(DocumentCapturerActivity::class.java.name, capture.component!!.className)
            // The side and document id come from the capture intent, so each upload goes where the
            // screen expects it.
            val side = DocumentSide.valueOf(capture.getStringExtra("documentSide")!!)
            upload { client(capture).uploadDocument(ByteArray(64), side, capture.getStringExtra("documentId")!!, callback = it) }
            shadowOf(sides).receiveResult(capture, Activity.RESULT_OK, null)
        }
        assertTrue(sides.isFinishing)
        shadowOf(parent).receiveResult(toSides, shadowOf(sides).resultCode, shadowOf(sides).resultIntent)
        // Only the status screen reloads after a result, so only then is there a loading state to
        // wait for.
        if (parent is StatusActivity) waitLoaded(parent)
    }

    /** The PDF viewer that [parent] started: [first] steps, then "Send", and its result back to [parent]. */
    private fun sendFromViewer(parent: Activity, first: (Activity) -> Unit = {}) {
        val toViewer = shadowOf(parent).nextStartedActivityForResult.intent
        val viewer = Robolectric.buildActivity(OtherTrustedDocumentPDFViewerActivity::class.java, toViewer).setup().get()
        // first runs on the viewer before Send is tapped, for example to make the first attempt
        // fail.
        first(viewer)
        viewer.findViewById<View>(R.id.sendPdfButton).performClick()
        // The viewer finishes only after its upload has succeeded, which can take several looper
        // turns.
        pump { viewer.isFinishing }
        shadowOf(parent).receiveResult(toViewer, shadowOf(viewer).resultCode, shadowOf(viewer).resultIntent)
    }

    private fun finishOnboarding(status: StatusActivity) {
        // The start button finishes the status screen with the user status as its result.
        status.findViewById<View>(R.id.button_start_onboarding).performClick()
        assertTrue(status.isFinishing)
        settle(status)
    }

    /** Hands the status screen's result to AliceActivity, and that one's to the module as the host would. */
    private fun settle(status: Activity) {
        shadowOf(alice).receiveResult(toStatus, shadowOf(status).resultCode, shadowOf(status).resultIntent)
        // ReactApplicationContext hands this to its activity event listeners, which is how the
        // module receives AliceActivity's result and settles the promise.
        context.onActivityResult(host, 220, shadowOf(alice).resultCode, shadowOf(alice).resultIntent)
        assertTrue(promise.settled)
    }

    private fun waitLoaded(status: Activity) = pump { status.findViewById<View>(R.id.button_start_onboarding).isEnabled }

    /**
     * Screens carry the session's OnboardingClient as a Parcelable extra, so stood-in uploads use
     * the same session and token.
     */
    private fun client(intent: Intent) = intent.getParcelableExtra<OnboardingClient>("client")!!

    /**
     * Runs a callback-style upload and waits for its callback, which the Retrofit platform chosen
     * in useBackend delivers on the main looper.
     */
    private fun upload(call: ((OnboardingClient.Result) -> Unit) -> Unit) {
        var result: OnboardingClient.Result? = null
        call { result = it }
        pump { result != null }
        // On failure, the message is the result's string form, such as its error.
        assertTrue(result.toString(), result is OnboardingClient.Result.Success)
    }

    private fun layOut(list: RecyclerView): RecyclerView {
        // Lays the list out on an exact 1080 x 1920 px area, enough for all the cards here to get
        // view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /**
     * Collects the tree depth-first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and lets the stand-in's threads answer) until the condition holds. */
    private fun pump(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock forward 10 ms and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The real sleep gives the other threads time to post their answers.
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    companion object {
        const val PORT = 18790

        init {
            // Runs when the class is first initialized, before any test in it, so the API host and
            // Retrofit's platform are set up first.
            useBackend(PORT)
        }

        /** Points the SDK at the backend stand-in on this port, with Retrofit set up as on a phone. */
        fun useBackend(port: Int) {
            System.setProperty("onboarding.apiHost", "http://127.0.0.1:$port")
            // Retrofit hands its callbacks to the main thread on a device (java.vm.name "Dalvik"); on the JVM it
            // would call them on OkHttp's threads. Its platform is chosen once, here, as on a device.
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            // Class.forName initializes Platform, so its one-time choice is made while the
            // property says Dalvik.
            Class.forName("retrofit2.Platform")
            // The property is restored so that nothing else sees a Dalvik VM name.
            System.setProperty("java.vm.name", vm)
        }
    }
}
