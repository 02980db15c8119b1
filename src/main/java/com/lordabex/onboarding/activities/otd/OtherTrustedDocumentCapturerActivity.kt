/*
 * Runs a camera capture screen that collects up to six preview frames as bitmaps, shows each one
 * shrinking into a thumbnail, and on request writes them into a PDF with one page per image. It
 * then opens a viewer activity and passes that activity's result back to its own caller. Controls
 * whose size and position depend on the screen are created only after the root layout has been
 * measured, because every one of them reads canvasSize. onPreviewFrame keeps only the latest frame
 * and its metadata, and the shutter converts that stored frame rather than taking a new picture.
 * The camera permission is requested through a queue, and the camera view is torn down in onPause
 * and rebuilt in onResume or onRestart.
 */
package com.lordabex.onboarding.activities.otd

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.media.MediaActionSound
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.AttrIds
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.analysis.ToggleText
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera3.CaptureCamera
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.otd.action.OtdFlashSwitched
import com.lordabex.onboarding.events.new_.otd.action.OtdPictureTaken
import com.lordabex.onboarding.events.new_.otd.action.OtdToPreviewGone
import com.lordabex.onboarding.events.new_.otd.screen.OtdCameraCapture
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.card.ButtonColor
import com.lordabex.onboarding.stage.card.FloatingButton
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class OtherTrustedDocumentCapturerActivity : AppCompatActivity(), CameraListener {
    /**
     * When true, onPreviewFrame ignores new frames, so the stored frame stays as it was.
     */
    private var frozen: Boolean = false
    private var flashSupported: Boolean = false
    private var flashOn: Boolean = false
    /**
     * Measured size of the root layout, in pixels. It is set once in LayoutListener, and every
     * button and strip built afterwards derives its size and position from it; reading it earlier
     * throws because it is lateinit.
     */
    private lateinit var canvasSize: ResolutionSize
    private var shutterButton: FloatingButton? = null
    private var cameraView: CaptureCamera? = null
    private var previewContainer: FrameLayout? = null
    private var permissionsGranted: Boolean = false
    /**
     * Full-size captures in the order they were taken; this order is both the thumbnail order and
     * the PDF page order.
     */
    private val capturedImages = ArrayList<Bitmap>()
    /**
     * Pending permissions, kept in lockstep with permissionIds: the head of each list is the
     * request in flight, and both heads are always removed together.
     */
    private val permissions = LinkedList<String>()
    private val permissionIds = LinkedList<Int>()

    /**
     * Cap checked by the shutter listener; once capturedImages holds this many bitmaps, further
     * presses only show a message.
     */
    private val maxPages = 6

    private var pdfFile: File? = null

    private var category: String? = null
    private lateinit var frameData: ByteArray
    private lateinit var frameMetadata: FrameMetadata

    private lateinit var flashButton: Button
    private lateinit var onboardingClient: OnboardingClient

    /**
     * Nullable, so every publish below uses a safe call and events are skipped when the registry
     * has no instance.
     */
    private val eventDispatcher: EventPublisher? = EventPublisherRegistry.getInstance()


    /**
     * Waits for the first global layout pass, when the root layout has real measured dimensions,
     * and then builds the size-dependent controls.
     */
    private class LayoutListener(private val layout: RelativeLayout, private val activity: OtherTrustedDocumentCapturerActivity) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so the controls are created only once; later layout passes would
            // otherwise add duplicate buttons.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Must be assigned before the add calls below, since each of them reads canvasSize.
            activity.canvasSize = ResolutionSize(layout.measuredWidth, layout.measuredHeight)
            activity.addShutterButton()
            activity.addFlashButton()
            activity.addPreviewBackground()
        }
    }

    /**
     * Adds a black strip behind the bottom controls to the overlay layout.
     */
    fun addPreviewBackground() {
        val background = FrameLayout(this)
        background.setBackgroundColor(Color.BLACK)

        // For a 1080x1920 canvas the strip is 1080x384 and starts at y 1689.6, so it covers the
        // screen from 88% of the height down to the bottom.
        val params = FrameLayout.LayoutParams(
            canvasSize.width,
            (canvasSize.height * 0.2).toInt()
        )

        background.x = 0f
        background.y = (canvasSize.height * 0.88).toFloat()

        background.layoutParams = params

        val root = findViewById<RelativeLayout>(ViewIds.overlayLayout)
        root.addView(background)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activityOtdCapturer)

        // The caller must supply a parcelable "client" extra; without one, the non-null assertion
        // throws and onCreate fails.
        onboardingClient = intent.getParcelableExtra("client")!!
        category = intent.getStringExtra("category")

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Records whether the device has a flash at all; applyTorch returns early when it does
        // not.
        flashSupported = applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        // Sets a shared font variant on TextFontHelper before any text-bearing views are created.
        TextFontHelper.fontVariant = readFontStyle()



        previewContainer = findViewById<FrameLayout>(ViewIds.cameraPreview)
        val layout = findViewById<View>(ViewIds.rootLayout) as RelativeLayout

        // Button placement needs real dimensions, which are not known yet during onCreate.
        layout.viewTreeObserver.addOnGlobalLayoutListener(
            LayoutListener(
                layout,
                this
            )
        )

        // Queues the camera permission with request code 0; onRequestPermissionsResult dequeues it
        // once it is granted.
        permissions.addLast(Manifest.permission.CAMERA)
        permissionIds.addLast(0)

        requestNextPermission()
    }


    /**
     * Walks the permission queue one entry at a time. An entry that is already granted is dropped
     * and the method recurses to the next one; the first missing entry triggers a system request;
     * an empty queue sets permissionsGranted.
     */
    private fun requestNextPermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested here and
        // permissionsGranted stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions.size > 0) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        permissions.first
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(this, arrayOf(permissions.first), permissionIds.first)
                } else {
                    // Both lists are popped together so the request code still matches its
                    // permission.
                    permissions.removeFirst()
                    permissionIds.removeFirst()
                    requestNextPermission()
                }
            } else {
                permissionsGranted = true
            }
        }
    }

    /**
     * Exactly one permission is requested at a time, so only the first grant result is inspected.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array leaves the queue untouched and requests nothing further.
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.permissions.removeFirst()
                this.permissionIds.removeFirst()
                requestNextPermission()
            } else {
                // Refusing the camera permission closes the screen.
                finish()
            }
        }
    }

    /**
     * Reads a font variant number stored as a string attribute of the font theme. Any failure
     * returns 0, including a missing value, which becomes "" and then fails to parse.
     */
    private fun readFontStyle(): Int {
        return try {
            var result = 0
            intArrayOf(AttrIds.attrFirst).also {
                val ta: TypedArray = obtainStyledAttributes(DimenIds.fontTheme, it)
                result = (ta.getString(0) ?: "").toInt()
            }
    
            result
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Places a square flash toggle sized at 8% of the canvas width. For a 1080-wide canvas it is
     * 86 px on a side, centred at 78% of the width and 80% of the height.
     */
    fun addFlashButton() {
        flashButton = Button(this)
        flashButton.visibility = View.VISIBLE

        // Both sides use the width, so the button stays square on any aspect ratio.
        val width = (canvasSize.width * 0.08).toInt()
        val height = (canvasSize.width * 0.08).toInt()
        updateFlashIcon()

        val buttonParams = ViewGroup.LayoutParams(
            width,
            height
        )

        // width / 2 is integer division: 842.4 - 43 gives x 799.4 for the 1080 example.
        flashButton.x = (canvasSize.width * 0.78 - width / 2).toFloat()
        flashButton.y = (canvasSize.height * 0.8 - height / 2).toFloat()

        addContentView(flashButton, buttonParams)

        flashButton.setOnClickListener {
            toggleFlash()
        }
    }

    private fun updateFlashIcon() {
        val flashIcon = if (flashOn) DrawableIds.flashOnIcon else DrawableIds.flashOffIcon
        flashButton.background = getDrawable(flashIcon)

        applyTorch(flashOn)
    }


    /**
     * Adds the button that finishes capturing and moves on to the PDF; captureFrame calls it once,
     * on the first successful capture.
     */
    fun addCaptureButton() {
        val button = Button(this)
        // For a 1080x1920 canvas this is 270x108, placed at x 864 - 135 = 729 and y 1789.44 - 54 =
        // 1735.44.
        val buttonWidth = (canvasSize.width * 0.25).toInt()
        val buttonHeight = (canvasSize.width * 0.10).toInt()
        button.stateListAnimator = null
        button.background = getDrawable(DrawableIds.previewButtonBackground)
        button.text = getString(StringIds.previewButtonText)

        val params = ViewGroup.LayoutParams(
            buttonWidth,
            buttonHeight
        )

        button.x = (canvasSize.width * 0.80 - buttonWidth / 2).toFloat()
        button.y = (canvasSize.height * 0.932- buttonHeight / 2).toFloat()

        addContentView(button, params)
        button.bringToFront()

        // writePdf must run before openPdfViewer, because the viewer intent reads the pdfFile that
        // writePdf assigns.
        button.setOnClickListener {
            eventDispatcher?.publish(OtdToPreviewGone())
            writePdf()
            openPdfViewer()
        }
    }

    /**
     * Sends the PDF's URI, the client and the category to the viewer and waits for its result.
     */
    private fun openPdfViewer() {
        val intent = Intent(this, OtherTrustedDocumentPDFViewerActivity::class.java)
        intent.putExtra("pdfPath", pdfFile!!.toURI().toString())
        intent.putExtra("client", onboardingClient)
        intent.putExtra("category", category)
        // The result arrives in onActivityResult, which handles any request code the same way.
        startActivityForResult(intent, 100)

        // Sets a provisional result on this activity; onActivityResult replaces it when the viewer
        // returns.
        setResult(RESULT_OK, intent)
    }

    /**
     * Creates the white floating shutter. The picture-taken event is published on every press,
     * including presses refused at the page limit.
     */
    fun addShutterButton() {
        shutterButton = FloatingButton(
            this,
            canvasSize,
            false,
            ButtonColor.WHITE
        )
        shutterButton?.setOnClickListener {
            eventDispatcher?.publish(OtdPictureTaken())
            // At six stored images the press is refused with a snackbar and no frame is taken.
            if (capturedImages.size >= maxPages) {
                Snackbar.make(
                    findViewById(android.R.id.content),
                    getString(StringIds.maxPagesReached),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                MediaActionSound().play(MediaActionSound.SHUTTER_CLICK)
                captureFrame()
            }
        }
    }

    private var capturedLayout: FrameLayout? = null
    /**
     * Shows the new capture full-screen and then shrinks it into its thumbnail slot.
     */
    private fun animateCapturedImage(capturedImage: Bitmap) {
        val capturedImageView = ImageView(this)
        capturedImageView.setImageBitmap(capturedImage)

        capturedLayout = findViewById<FrameLayout>(ViewIds.capturedImagesLayout)


        capturedLayout?.bringToFront()

        capturedImageView.visibility = View.VISIBLE


        // The ImageView starts at full canvas size so the animation begins from a full-screen
        // image.
        val cardWidth = canvasSize.width * 1
        val cardHeight = canvasSize.height * 1

        val imageParams = FrameLayout.LayoutParams(
            cardWidth,
            cardHeight
        )


        // Thumbnail slots are 7% of the width wide and twice that tall, e.g. 75x151 px for a
        // 1080-wide canvas.
        val cardWidthSmall = (canvasSize.width * 0.07).toInt()
        val cardHeightSmall = (canvasSize.width * 0.14).toInt()

        runOnUiThread {
            capturedLayout?.addView(capturedImageView, imageParams)

            capturedLayout?.bringChildToFront(capturedImageView)

            // Scales from full size to 10% over 350 ms, pivoting at the horizontal centre and 90%
            // of the parent's height, which is near the thumbnail strip.
            val anim = ScaleAnimation(
                1f, 0.1f,
                1f, 0.1f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.9f,
            )

            anim.duration = 350


            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                // capturedImages already holds this image (captureFrame adds it before animating),
                // so size - 1 is its zero-based index. For the second image on a 1080-wide canvas,
                // x = 43.2 + 90 = 133.2.
                override fun onAnimationEnd(animation: Animation) {

                    // Thumbnails are laid out left to right along the bottom strip
                    var x = canvasSize.width * 0.04 + (cardWidthSmall + 15) * (capturedImages.size - 1)

                    capturedImageView.x = x.toFloat()
                    capturedImageView.y = (canvasSize.height * 0.9).toFloat()

                    val lp2 = capturedImageView.layoutParams
                    lp2.width = cardWidthSmall
                    lp2.height = cardHeightSmall
                    capturedImageView.layoutParams = lp2
                    // The mask is applied to the full-size bitmap, while the view's layout params
                    // shrink its on-screen display.
                    val maskedBitmap = applyRoundedMask(capturedImage, Color.WHITE, 60, 20)

                    capturedImageView.setImageDrawable(null)
                    capturedImageView.setImageBitmap(null)
                    capturedImageView.setImageBitmap(maskedBitmap)

                    capturedImageView.bringToFront()
                    capturedLayout?.bringToFront()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            capturedImageView.startAnimation(anim)
        }
    }


    // Clips the bitmap to a rounded rectangle and strokes a border around it
    private fun applyRoundedMask(
        src: Bitmap,
        borderColor: Int,
        cornerRadius: Int,
        width: Int
    ): Bitmap {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val output = Bitmap.createBitmap(
            src.width,
            src.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        // Both sizes arrive in dp and are converted to pixels with the display density; at density
        // 3, the 60 and 20 passed in become 180 px and 60 px.
        val strokeWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), displayMetrics)
        val roundPx =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                cornerRadius.toFloat(),
                displayMetrics
            )
        val paint = Paint()

        val rect = Rect(0, 0, src.width, src.height)
        val rectF = RectF(rect)

        paint.apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        // Clears the output to fully transparent so SRC_IN has an empty background outside the
        // rounded shape.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, which clips the
        // image's corners.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)


        canvas.drawBitmap(src, rect, rect, paint)

        paint.apply {
            color = borderColor
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
        }


        // The paint still carries SRC_IN, so this stroke only lands on pixels already inside the
        // rounded shape.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        return output
    }


    override fun onImageCaptured(image: Bitmap, orientation: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Crops whatever frame onPreviewFrame stored last; frameData and frameMetadata are lateinit,
     * so pressing the shutter before any preview frame has arrived captures nothing.
     */
    private fun captureFrame() {
        if (!::frameData.isInitialized || !::frameMetadata.isInitialized) return
        val capturedCard = ImageCropper.yuvToBitmap(
            frameData,
            frameMetadata
        )

        // A failed YUV conversion returns null, and that press adds nothing.
        if (capturedCard != null) {

            // Checked before the add, so the preview button is created only for the first
            // successful capture.
            if (capturedImages.size == 0) {
                addCaptureButton()
            }

            capturedImages.add(capturedCard)

            animateCapturedImage(capturedCard)
        }
    }

    /**
     * Builds a file path in a subfolder of the app's external files directory. It returns null and
     * shows a toast when the folder neither exists nor can be created.
     */
    private fun createPdfFile(): File? {
        val dirAlicePDF = File(getExternalFilesDir(null), "AlicePDFFolder")
        val documentPdf: File?

        if (dirAlicePDF.exists() || dirAlicePDF.mkdir()) {
            // The timestamp has one-second resolution, so two PDFs created within the same second
            // get the same name.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

            val imageFileName = "alice_otd_$timeStamp"
            documentPdf = File(dirAlicePDF, "$imageFileName.pdf")
        } else {
            documentPdf = null
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show()
        }

        return documentPdf
    }

    /**
     * Builds one PDF page per captured bitmap, each page sized to that bitmap's pixel dimensions,
     * then writes the document to a new file.
     */
    private fun writePdf() {
        val pdf = PdfDocument()

        for (image in capturedImages) {
            val pageInfo = PdfDocument
                .PageInfo
                .Builder(image.width, image.height, 0)
                .create()

            val page = pdf.startPage(pageInfo)

            image.also { page.canvas.drawBitmap(it, 0f, 0f, null) }

            pdf.finishPage(page)
        }

        // A new timestamped file is created on every call, so each press of the preview button
        // writes a separate PDF.
        pdfFile = createPdfFile()
        pdf.writeTo(FileOutputStream(pdfFile))
        pdf.close()
    }

    /**
     * Leaving by back returns RESULT_OK with a Dismissed result under "onboardingCommandResult",
     * not RESULT_CANCELED.
     */
    override fun onBackPressed() {
        eventDispatcher?.publish(BackPressed(OnboardingStep.OTD_CAMERA_CAPTURE.step))
        setResult(
            RESULT_OK,
            Intent().putExtra("onboardingCommandResult", Result.Dismissed())
        )
        finish()
    }
    override fun onCameraOpened() {
    }

    /**
     * Does nothing on devices reported as having no flash.
     */
    private fun applyTorch(on: Boolean) {
        if (!flashSupported) return

        if(on){
            cameraView?.stopCamera()
        } else {
            cameraView?.startCamera()
        }
    }

    private fun toggleFlash() {
        flashOn =!flashOn
        eventDispatcher?.publish(OtdFlashSwitched(ToggleText.toStateWord(flashOn)))
        val flashIcon = if (flashOn) DrawableIds.flashOnIcon else DrawableIds.flashOffIcon
        flashButton.background = getDrawable(flashIcon)

        applyTorch(flashOn)
    }

    override fun onCameraClosed() {
        var c = cameraView
        if (c != null) {
            c.isCameraAvailable(CameraFacing.BACK_CAMERA)
        }
    }

    override fun onCameraError(errorType: CameraListener.CameraError, errorDescription: String) {
        val message = "onCameraError/" + errorDescription + "/" + errorType
        System.out.print(message)
    }

    /**
     * onPause runs on the UI thread, so runOnUiThread executes the block immediately and the
     * camera is finished before the field is cleared.
     */
    override fun onPause() {
        super.onPause()
        runOnUiThread {
            var c = cameraView
            if (c != null) {
                c.finish()
            }
        }
        // A null cameraView tells onResume and onRestart to build a fresh camera.
        cameraView = null
    }

    /**
     * Forwards whatever the viewer returned, for any request code, and closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    /**
     * Keeps only the most recent frame; captureFrame reads whatever was stored last.
     */
    override fun onPreviewFrame(data: ByteArray, orientation: Int) {
        if (frozen) return
        frameData = data
        // The non-null assertions require cameraView to exist whenever frames arrive.
        frameMetadata =
                FrameMetadata.FrameMetadataBuilder()
                        .setHeight(cameraView?.imageResolutionHeight!!)
                        .setWidth(cameraView?.imageResolutionWidth!!)
                        .setRotation(orientation)
                        .build()
    }

    /**
     * Creates the camera only when onPause has cleared it or it has never been built.
     */
    override fun onResume() {
        super.onResume()
        var c = cameraView
        if (c != null) {

        } else {
            cameraView = CaptureCamera(this, findViewById<FrameLayout>(ViewIds.cameraPreview), this)
        }
    }

    /**
     * Applies the same null check as onResume.
     */
    override fun onRestart() {
        super.onRestart()
        var c = cameraView
        if (c != null) {

        } else {
            cameraView = CaptureCamera(this, findViewById<FrameLayout>(ViewIds.cameraPreview), this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The screen event is published each time the activity becomes visible, including when it
     * returns from the viewer.
     */
    override fun onStart() {
        super.onStart()
        eventDispatcher?.publish(OtdCameraCapture())
    }
}
