/*
 * Pins down the capture rules on Robolectric with made-up input. QualityChecker gets accelerometer
 * readings and face boxes, FrameCapturePresenter and the document detectors get luma frames, and
 * OnboardingClient and SelfieUploader talk to a loopback HTTP server. CaptureQualityTracker gets
 * recorded feedback codes, and VideoMuxer gets a shadow encoder. Frames are YUV 4:2:0-sized byte
 * arrays whose luma plane is drawn turned by the rotation the metadata declares, so the picture is
 * upright only once that rotation is applied.
 */
package com.lordabex.onboarding.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.lordabex.onboarding.analysis.CaptureFeedback
import com.lordabex.onboarding.analysis.CaptureQualityTracker
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.documentdetector.api.DetectionResult
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.documentdetector.api.Result
import com.lordabex.onboarding.documentdetector.impl.DetectorFactory
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OK
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OK_EXCEPT_INCLINATION
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OUT_OF_THE_MASK
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_TOO_CLOSE
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_TOO_FAR
import com.lordabex.onboarding.guide.CaptureFeedback.UX_WRONG_YAW_ANGLE
import com.lordabex.onboarding.guide.QualityChecker
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.face.FaceResult
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaCodec
import com.lordabex.onboarding.writevideo.VideoMuxer
import com.lorsalor.encoder.MuxingCompletionListener
import com.lorsalor.encoder.MuxingSuccess
import org.robolectric.shadows.ShadowSensor

/** The rules that the capture jobs rest on: the face box, the good-frame count, the upload and the detectors. */
@RunWith(RobolectricTestRunner::class)
class CaptureRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensors = context.getSystemService(SensorManager::class.java)

    @Before
    fun setUp() {
        // An accelerometer is added so getDefaultSensor returns one in tilt, and ML Kit is
        // initialised for the detectors.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        MlKitContext.initializeIfNeeded(context)
    }

    /** The accelerometer's reading: gravity along the phone's long side when it is held upright. */
    private fun tilt(upright: Boolean) = shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
        sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(0f, if (upright) 9.8f else 2f, if (upright) 0f else 9.5f)).build())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theFaceBoxMustFillTheOvalFacingTheCamera() {
        val checker = QualityChecker(ResolutionSize(480, 640), context)
        tilt(upright = true)
        fun check(box: Rect, yaw: Float = 0f) = checker.checkFaceRect(FaceResult(box, yaw, 1))
        // In the 480 x 640 frame the OK box is 280 wide and 300 tall. The next two boxes are too
        // small, the second only in height, so height alone can make a face too far.
        assertEquals(UX_RECT_OK, check(Rect(100, 170, 380, 470)))
        assertEquals(UX_RECT_TOO_FAR, check(Rect(180, 250, 300, 400)))
        assertEquals(UX_RECT_TOO_FAR, check(Rect(100, 300, 380, 450)))
        // This box is full width and 500 tall. The box after it keeps the OK size but touches the
        // left edge, which gives out of the mask rather than a size result.
        assertEquals(UX_RECT_TOO_CLOSE, check(Rect(0, 100, 480, 600)))
        assertEquals(UX_RECT_OUT_OF_THE_MASK, check(Rect(0, 170, 280, 470)))
        assertEquals(UX_WRONG_YAW_ANGLE, check(Rect(100, 170, 380, 470), yaw = 12f))
        repeat(4) { tilt(upright = false) }
        // The box is the OK one, so only the tilted readings change the answer.
        assertEquals(UX_RECT_OK_EXCEPT_INCLINATION, check(Rect(100, 170, 380, 470)))
    }

    /** Frames of the front camera (480 x 640, turned by 270 degrees) with a face at [face] of the upright picture. */
    private fun frame(face: Rect?): ByteArray = ByteArray(480 * 640 * 3 / 2) { 30 }.also { data ->
        for (y in 0 until 640) for (x in 0 until 480) if (face?.contains(y, 479 - x) == true) data[y * 480 + x] = 140.toByte()
    }

    /**
     * Records what the presenter shows: messages in order and the trigger count. onError rethrows,
     * so any error ends the test.
     */
    private class Screen : CaptureDelegate2 {
        val messages = mutableListOf<String>()
        var triggers = 0
        override fun showMessage(message: String, error: Boolean) { messages += message }
        override fun onError(error: Exception) = throw error
        override fun onTrackingChanged(detected: Boolean) {}
        override fun onFaceTriggerActivated(detectionsRegister: DetectionsRegister?, feedbackRegister: FeedbackRegister?) { triggers++ }
    }

    @Test
    fun sixWellFramedFacesInARowTriggerTheVideoAndATiltedPhoneNeverCounts() {
        val screen = Screen()
        // Rotation 270 matches frame, which draws the upright face turned for the front camera.
        val metadata = FrameMetadata.FrameMetadataBuilder().setWidth(480).setHeight(640).setRotation(270).build()
        val presenter = FrameCapturePresenter(context, ResolutionSize(480, 640), metadata, screen)
        val good = frame(Rect(100, 170, 380, 470))
        // Each frame is followed by idle, so work the presenter posts to the main looper is done
        // before the next frame.
        fun show(data: ByteArray, times: Int) = repeat(times) { presenter.processGuidanceFrame(data); idle() }
        tilt(upright = false)
        repeat(4) { tilt(upright = false) }
        show(good, 8)
        assertEquals(0, screen.triggers)
        assertEquals(context.getString(com.lordabex.onboarding.StringIds.capturerDeviceElevation), screen.messages.last())
        // Had the eight tilted frames counted, the five upright ones after them would already have
        // passed six; the empty frame then restarts the run.
        tilt(upright = true)
        show(good, 5)
        show(frame(null), 1)
        show(good, 5)
        assertEquals(0, screen.triggers)
        // The five good frames after the empty one plus this one make six in a row.
        show(good, 1)
        assertEquals(1, screen.triggers)
    }

    /** A backend that answers every request with [status]() and the detail "d" (no body for 204). */
    private fun backend(status: () -> Int, onRequest: () -> Unit = {}): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // One handler serves every path. status is read per request, so the test can change
            // the answer between calls, and onRequest runs first so counts include every request.
            createContext("/") { exchange ->
                onRequest()
                val code = status()
                val body = """{"detail":"d"}""".toByteArray()
                // HttpServer takes -1 as no body, which a 204 must have; other codes send the JSON
                // detail with its exact length.
                exchange.sendResponseHeaders(code, if (code == 204) -1 else body.size.toLong())
                if (code != 204) exchange.responseBody.write(body)
                exchange.close()
            }
            start()
        }

    @Test
    fun theUploadRetriesOnceExceptForTheAnswersThatSettleIt() {
        var status = 0
        var calls = 0
        val server = backend({ status }) { calls++ }
        try {
            val client = OnboardingClient("http://127.0.0.1:${server.address.port}/", "token", "sdk", "1")
            fun upload(answer: Int): OnboardingClient.Result {
                status = answer
                calls = 0
                // The video is written anew for each upload because the uploader is expected to
                // delete it whatever the outcome, as the check below asserts.
                val video = File(context.cacheDir, "selfie.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
                var result: OnboardingClient.Result? = null
                SelfieUploader(client, StageType.ADD_SELFIE).uploadVideo(video.path) { result = it }
                val deadline = System.currentTimeMillis() + 5_000
                // Polls for up to 5 seconds, idling the main looper so a result posted there
                // arrives.
                while (result == null && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
                assertFalse(video.exists())
                return result!!
            }
            // 204 settles the upload at once as having no face, without a retry; 500 is tried
            // twice; 200 succeeds on the first call.
            val noFace = upload(204) as OnboardingClient.Result.Failure
            assertTrue(noFace.error is OnboardingError.InsufficientFacesError)
            assertEquals(1, calls)
            assertTrue(upload(500) is OnboardingClient.Result.Failure)
            assertEquals(2, calls)
            assertTrue(upload(200) is OnboardingClient.Result.Success)
            assertEquals(1, calls)
            // a video that can't be read is a failure, and nothing is sent
            calls = 0
            var unread: OnboardingClient.Result? = null
            SelfieUploader(client, StageType.ADD_SELFIE).uploadVideo(File(context.cacheDir, "none.mp4").path) { unread = it }
            idle()
            // One idle is enough here, as the failure comes without a network round trip.
            assertTrue(unread is OnboardingClient.Result.Failure)
            assertEquals(0, calls)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun eachAnswerGivesOneResultOfItsKind() {
        var status = 0
        val server = backend({ status })
        try {
            val client = OnboardingClient("http://127.0.0.1:${server.address.port}/", "token", "sdk", "1")
            fun results(answer: Int, call: ((OnboardingClient.Result) -> Unit) -> Unit): List<OnboardingClient.Result> {
                status = answer
                val results = mutableListOf<OnboardingClient.Result>()
                call { results += it }
                val deadline = System.currentTimeMillis() + 5_000
                while (results.isEmpty() && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
                // After the first result, one more idle lets a second one arrive, so single and
                // the list comparisons catch a duplicated callback.
                idle()
                return results
            }
            fun errors(results: List<OnboardingClient.Result>) = results.map { (it as OnboardingClient.Result.Failure).error }
            // a PDF needs no face: 204 is done
            assertTrue(results(204) { client.uploadPdf(byteArrayOf(1), null, it) }.single() is OnboardingClient.Result.Success)
            // The error carries the status and the detail text from the JSON body.
            assertEquals(listOf(OnboardingError.ClientError(400, "d")),
                errors(results(400) { client.uploadDocument(byteArrayOf(1), DocumentSide.FRONT, "doc", callback = it) }))
            assertEquals(listOf(OnboardingError.DocumentLimitReachedError(422, "d")),
                errors(results(422) { client.submitDocumentConfig(DocumentSelection(issuingCountry = "ESP"), it) }))
        } finally {
            server.stop(0)
        }
    }

    /** What a detector decides on a frame of the back camera (480 x 640, turned by 90 degrees). */
    private fun detect(type: DetectorFactory.DetectorImplementation, side: DocumentSide, luma: (Int, Int) -> Int): Result<DetectionResult, Error> {
        val metadata = FrameMetadata.FrameMetadataBuilder().setWidth(480).setHeight(640).setRotation(90).build()
        val config = DocumentDetectorConfig(side, DocumentConfig(), metadata, roi)
        // Only the luma plane is drawn; the trailing chroma bytes stay at 128.
        val data = ByteArray(480 * 640 * 3 / 2) { 128.toByte() }
        // At rotation 90, buffer pixel (x, y) holds upright point (639 − y, x), so the upright
        // picture is 640 wide and 480 tall. For example, x = 139, y = 615 holds (24, 139), the
        // guide's top-left corner.
        for (y in 0 until 640) for (x in 0 until 480) data[y * 480 + x] = luma(639 - y, x).toByte()
        val results = mutableListOf<Result<DetectionResult, Error>>()
        DetectorFactory(type).createDetector(config, context).detect(data) { results += it }
        // Twenty idles let the detector's posted work finish; last throws if no result came.
        repeat(20) { idle() }
        return results.last()
    }

    /**
     * The guide rectangle in upright coordinates is 432 by 272 and lies inside the 640 x 480
     * picture.
     */
    private val roi = Rect(24, 139, 456, 411)

    /** An ID card in the guide: light paper, the photo (mid-tone) on the left if [photo], [lines] lines of print. */
    private fun card(photo: Boolean, lines: Int) = { u: Int, v: Int ->
        when {
            !roi.contains(u, v) -> 30
            // The photo is a 110-wide mid-tone block starting 30 past the left edge and set 40 in
            // from top and bottom.
            photo && u in roi.left + 30 until roi.left + 140 && v in roi.top + 40 until roi.bottom - 40 -> 140
            // Print fills bands of 40 rows starting 30 below the top, and the first 16 rows of
            // each band are dark. With 6 lines the last dark rows are offsets 200 to 215, v 369 to
            // 384, while lines = 0 leaves plain paper.
            u in roi.left + 160 until roi.right - 20 && (v - roi.top - 30) in 0 until 40 * lines && (v - roi.top - 30) % 40 < 16 -> 20
            else -> 230
        }
    }

    /**
     * This is a cast, so a Failure throws ClassCastException; the false cases need a
     * DetectionSuccess whose success flag is false.
     */
    private fun detected(result: Result<DetectionResult, Error>) = (result as DetectionSuccess).detectionResult.success

    @Test
    fun theDetectorsTakeOnlyAWholeDocumentInTheGuide() {
        val faceText = DetectorFactory.DetectorImplementation.FaceTextDocumentDetectorService
        // Front needs both the photo and the print. Back accepts print alone, but six lines pass
        // where four don't.
        assertTrue(detected(detect(faceText, DocumentSide.FRONT, card(photo = true, lines = 6))))
        assertFalse(detected(detect(faceText, DocumentSide.FRONT, card(photo = false, lines = 6))))
        assertFalse(detected(detect(faceText, DocumentSide.FRONT, card(photo = true, lines = 0))))
        assertTrue(detected(detect(faceText, DocumentSide.BACK, card(photo = false, lines = 6))))
        assertFalse(detected(detect(faceText, DocumentSide.BACK, card(photo = false, lines = 4))))
        // The AI detector's model comes through the Firebase app, whose options nobody decodes: every frame fails
        assertTrue(detect(DetectorFactory.DetectorImplementation.MLKitDocumentDetectorService, DocumentSide.FRONT, card(true, 6)) is Failure)
    }

    @Test
    fun theServersFeedbackCodesChooseTheAlert() {
        // Each call builds a fresh tracker, so codes from one case don't carry into the next.
        fun feedback(vararg codes: Int) = CaptureQualityTracker().apply { codes.forEach { recordFeedback(it) } }
            .determineFeedback(DocumentType.IDCARD, DocumentSide.FRONT, "ESP")
        assertEquals(CaptureFeedback.TIMEOUT, feedback())
        assertEquals(CaptureFeedback.POOR_QUALITY, feedback(206, 206))
        // With no code recorded the result is TIMEOUT. Between 211 and 213 the one recorded more
        // often decides, and a single 214 outweighs two 211s.
        assertEquals(CaptureFeedback.MISSING_MRZ, feedback(211, 211, 213))
        assertEquals(CaptureFeedback.POOR_QUALITY, feedback(212))
        assertEquals(CaptureFeedback.TEMPLATE_UNMATCHED, feedback(213, 213, 211))
        assertEquals(CaptureFeedback.WRONG_DOC, feedback(211, 211, 214))
        val tracker = CaptureQualityTracker()
        listOf(211, 212).forEach { tracker.recordFeedback(it) }
        // Two records leave the limit unreached, and the third reaches it.
        assertFalse(tracker.isRetryLimitReached())
        tracker.recordFeedback(213)
        assertTrue(tracker.isRetryLimitReached())
        // feedbackMessage returns a pair; for a passport, its second element is the
        // passport-specific subtitle string.
        val passport = CaptureQualityTracker().feedbackMessage(context, DocumentType.PASSPORT, DocumentSide.FRONT, "ESP", CaptureFeedback.MISSING_MRZ)
        assertEquals(context.getString(com.lordabex.onboarding.StringIds.alert_subtitle_missing_mrz_passport), passport.second)
    }

    @Test
    fun framesAreMuxedIntoAVideoWhenTheRecorderCantStart() {
        // The phone's H.264 encoder: Robolectric's codec, here passing the YUV frames through as they come
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 320 * 240 * 3 / 2) { input, output -> output.put(input) })
        val file = File(context.cacheDir, "frames.mp4")
        var done: File? = null
        // The listener is set before mux, since success is reported to it as well as returned.
        val muxer = VideoMuxer(context, file)
        muxer.setOnMuxingCompletedListener(object : MuxingCompletionListener {
            override fun onVideoError(error: Throwable) = throw error
            override fun onVideoSuccessful(file: File) { done = file }
        })
        val frames = List(3) { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) } }
        // mux returns its outcome directly and also calls onVideoSuccessful with the output file,
        // which must be non-empty.
        assertTrue(muxer.mux(frames) is MuxingSuccess)
        assertEquals(file, done)
        assertTrue(file.length() > 0)
    }
}
