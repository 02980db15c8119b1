/*
 * Walks one real onboarding run on a 360 x 740 dp display drawn with native graphics, moving
 * through every screen by touch. Unlike the other suite, pump launches screens itself. On each
 * pass it builds whatever the front activity started for a result, answers permission requests and
 * the file picker, and returns a finished screen's result to the caller recorded in callers.
 * started works as a stack whose last entry is the front screen. see checks that the front
 * screen's shown controls and texts fit on the display and are topmost at their centres, and saves
 * a PNG when the screen is named. tap finds a view by id name or text, checks that a touch at its
 * centre reaches it, dispatches the touch, and waits for the front screen or dialog to change.
 */
package com.lordabex.onboarding.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import backend.OnboardingBackend
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.activities.document.IntermediateDocumentStageActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentCapturerActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentPDFViewerActivity
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.lordabex.onboarding.ui.view.SelfieWithChallengeCapturerActivity
import com.lordabex.onboarding.ui.view.country.CountrySelectionActivity
import com.lordabex.onboarding.ui.view.document.AnyDocumentCaptureActivity
import com.lordabex.onboarding.ui.view.selection.CountryDocumentSelectionActivity
import com.lordabex.onboarding.ui.view.status.StatusActivity
import com.tallelia.AlicePackage
import com.tallelia.AliceModule
import com.tallelia.JsPromise
import host.PhoneStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * runOnboarding's screens on a phone of 360 x 740 dp, drawn for real: each way in is followed by touches from the first
 * screen, and each screen's controls and texts must have a size, lie on the screen, and the touched ones must take the
 * touch. A picture of each screen is left in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneScreensTest {

    /**
     * Built together with the test instance; runOnboarding starts AliceActivity from it, and it is
     * the front screen while nothing else has been started.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Every screen pump has launched and not yet finished, in launch order.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * For each launched screen, the activity and intent that started it, so its result can go back
     * to the right place.
     */
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()
    /**
     * Every implicit intent, the system file picker, is answered with this file.
     */
    private val pdf = File.createTempFile("payslip", ".pdf").apply { writeBytes("%PDF-1.4\n%%EOF\n".toByteArray()) }

    @Test
    fun eachScreenFromTheStartIsOnThePhoneAndTakesTouches() {
        OnboardingBackend.start(PORT)
        PhoneStandIn.start(0)
        val context = ReactApplicationContext(host.application)
        context.onHostResume(host)
        val stages = listOf(mapOf("stage" to "addSelfie"), mapOf("stage" to "addDocument", "type" to "idcard", "issuingCountry" to "ESP"),
            mapOf("stage" to "addOtherTrustedDocument", "title" to "Payslip", "category" to "income"),
            mapOf("stage" to "addDocument", "type" to "driverlicense", "issuingCountry" to "SELECT"), mapOf("stage" to "addSelfieWithChallenge"))
        (AlicePackage().createNativeModules(context)[0] as AliceModule)
            .runOnboarding(OnboardingBackend.newUser(), JavaOnlyMap.of("stages", stages, "forceStagesOrder", false), JsPromise())
        // The status screen is the front screen once pump has launched AliceActivity from host and
        // the status screen from AliceActivity.
        see<StatusActivity>("status")
        // Back on the status screen opens the leave dialog instead of leaving; Cancel closes it
        // and keeps the status screen.
        back(); seeDialog("leave")
        tap("Cancel"); see<StatusActivity>()

        // the phone's camera sees a face, then an ID card: each capture ends by itself (a selfie ends the challenge's stage too)
        tap("Selfie with your document"); see<SelfieWithChallengeCapturerActivity>("selfie with document")
        back(); see<StatusActivity>()
        // The selfie capture ends by itself and returns to the status screen, which the second see
        // waits for.
        tap("Selfie"); see<SelfieCapturerActivity>("selfie"); see<StatusActivity>()
        tap("ID card"); see<IntermediateDocumentStageActivity>("document sides")
        // Capturing one side returns to the side selector, and back then leaves it.
        tap("Front"); see<DocumentCapturerActivity>("document capture"); see<IntermediateDocumentStageActivity>()
        back(); see<StatusActivity>()

        tap("Payslip"); seeDialog("source sheet")
        tap("Camera"); see<OtherTrustedDocumentCapturerActivity>("document pages")
        back(); see<StatusActivity>()
        // File opens the navigator, whose picker request pump answers with the PDF, and the viewer
        // follows.
        tap("Payslip"); tap("File"); see<OtherTrustedDocumentPDFViewerActivity>("pdf")
        tap("Cancel"); see<StatusActivity>()

        // the any-document screen can only be left under its dialog: its detector needs the SDK's Firebase app (README)
        tap("Driver licence"); see<CountryDocumentSelectionActivity>("document and country")
        tap("countryButton"); see<CountrySelectionActivity>("countries")
        tap("Spain"); see<CountryDocumentSelectionActivity>()
        tap("Start"); see<AnyDocumentCaptureActivity>("any document")
        // Calls the activity's back directly, because back() would send it to the showing dialog
        // instead.
        front().onBackPressed(); see<CountryDocumentSelectionActivity>()
        back(); see<StatusActivity>()
    }

    /** The front screen is an [A]: its shown controls and texts are checked (a showing dialog's too), and drawn when it has a [name]. */
    private inline fun <reified A : Activity> see(name: String? = null) {
        // Waits up to ten seconds for an activity of type A to reach the front.
        pump { front() is A }
        assertTrue("${front().javaClass.simpleName} is in front, not ${A::class.java.simpleName}", front() is A)
        check(front().window.decorView, name)
        // A showing dialog is checked too, and its picture is named after the screen with ",
        // dialog" added.
        showingDialog()?.let { check(it.window!!.decorView, name?.let { "$it, dialog" }) }
    }

    /**
     * Waits for a dialog of the front screen to show, then checks it like a screen.
     */
    private fun seeDialog(name: String) = pump { showingDialog() != null }.let { check(showingDialog()!!.window!!.decorView, name) }

    private fun check(root: View, name: String?) {
        // Names the screen in failure messages, with "(dialog)" when the root is not the
        // activity's own window.
        val screen = "${front().javaClass.simpleName}${if (root !== front().window.decorView) " (dialog)" else ""}"
        val display = root.resources.displayMetrics
        // Only shown views that can be touched, show text, or show an image are checked.
        for (view in views(root).filter { it.isShown && (it.isClickable || it is TextView && it.text.isNotBlank() || it is ImageView && it.drawable != null) }) {
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            // The right and bottom edges may equal the display size: a view at x 0 as wide as the
            // display passes.
            assertTrue("$screen: ${describe(view)} is ${view.width}x${view.height} px at ${at[0]},${at[1]}", view.width > 0 && view.height > 0 &&
                at[0] >= 0 && at[1] >= 0 && at[0] + view.width <= display.widthPixels && at[1] + view.height <= display.heightPixels)
            // Progress bars and layouts without a background cover nothing visible, so they are
            // skipped when looking for what lies on top.
            val top = under(root, view).first { it !is ProgressBar && (it !is ViewGroup || it.background != null) } // a wait sign may lie over what it waits for
            // The top view must be the checked view or one of its descendants; a label inside a
            // button passes for the button.
            assertTrue("$screen: ${describe(view)} is under ${describe(top)}", generateSequence(top) { it.parent as? View }.any { it === view })
        }
        if (name == null) return
        // Drawing into the bitmap depends on the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(File("target/screens").apply { mkdirs() }, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A finger on what shows this id name or text (in a showing dialog first), which must take it and change the screen. */
    private fun tap(name: String) {
        // Searches the showing dialog's window first, then the front screen's window, matching
        // either the id's resource name or the exact text.
        val find = { views((showingDialog()?.window ?: front().window).decorView).firstOrNull { it.isShown && (idName(it) == name || it is TextView && it.text.toString() == name) } }
        pump { find() != null }
        val view = find()
            ?: throw AssertionError("nothing shows \"$name\" on ${front().javaClass.simpleName}")
        var target = view
        // Climbs to the nearest clickable ancestor, so tapping a card's text taps the card.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        // The topmost clickable view at the target's centre must be the target itself, otherwise a
        // real finger would hit something else.
        val taker = under(target.rootView, target).firstOrNull { it.isClickable }
        assertTrue("a touch on ${describe(target)} goes to ${taker?.let { describe(it) }}", taker === target)
        // The front screen and dialog before the touch, used to see whether the touch changed
        // anything.
        val before = front() to showingDialog()
        // Window coordinates, since the events are dispatched through the window's root view.
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one down time and carry meta state 0.
            val event = MotionEvent.obtain(now, now, action, at[0] + target.width / 2f, at[1] + target.height / 2f, 0)
            target.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        // A touch counts only if the front activity or the showing dialog changed.
        pump { front() to showingDialog() != before }
        assertTrue("a touch on ${describe(target)} (${target.width}x${target.height} px) did nothing", front() to showingDialog() != before)
    }

    private fun back() {
        showingDialog()?.onBackPressed() ?: front().onBackPressed()
        // With a condition that never holds, pump runs its full ten seconds, so screens that
        // finish get removed and their results delivered.
        pump { false }
    }

    /**
     * The most recently launched unfinished screen, or host while nothing has been launched.
     */
    private fun front(): Activity = started.lastOrNull()?.get() ?: host

    /**
     * Only a showing dialog whose context leads back to the front activity counts.
     */
    private fun showingDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && activityOf(it.context) === front() }

    /**
     * Follows base contexts through ContextWrapper layers, such as a dialog's themed context,
     * until it reaches an Activity; returns null if none is found.
     */
    private fun activityOf(context: Context): Activity? = context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { activityOf(it) }

    /**
     * Android's part till [done], or for ten seconds: starts what was started for a result, answers the system's
     * screens (the user grants what is asked and picks a PDF) and hands results back.
     */
    private fun pump(done: () -> Boolean) {
        // Ten seconds of wall-clock time, then one more 300 ms idle even if done never held.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
            val caller = front()
            // AliceActivity is started from host, which is not in started, so host's requests are
            // checked too.
            val next = shadowOf(caller).nextStartedActivityForResult ?: shadowOf(host).nextStartedActivityForResult
            // Grants every requested permission; a results array of zeros means PERMISSION_GRANTED
            // for each name, so two names give [0, 0].
            if (next?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                val names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
                shadowOf(host.application).grantPermissions(*names)
                shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size)))
            } else if (next != null && next.intent.component == null) {
                shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
            } else if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.intent.component!!.className) as Class<Activity>
                // Launches the screen and records its caller and intent for when it finishes.
                started += Robolectric.buildActivity(type, next.intent).setup().also { callers[it.get()] = caller to next.intent }
            }
            // Handles at most one finished screen per pass, the earliest launched.
            started.firstOrNull { it.get().isFinishing }?.let { done ->
                started.remove(done)
                val activity = done.get()
                done.pause().stop()
                // a TextureView's layer from the phone stand-in can't leave a window drawn with native graphics
                if (views(activity.window.decorView).none { it is TextureView }) done.destroy()
                val (caller, intent) = callers.remove(activity)!!
                // Results addressed to host are not delivered, because host is a plain Activity.
                if (caller !== host) shadowOf(caller).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            }
        }
        // Lets posted work settle for 300 ms after the wait ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The views under [target]'s centre, topmost first: in the order that the window draws them, and a touch tries them. */
    private fun under(view: View, target: View): List<View> {
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        return under(view, at[0] + target.width / 2, at[1] + target.height / 2)
    }

    /**
     * Returns an empty list when the point lies outside the view or the view is not VISIBLE, so
     * hidden branches take no touch.
     */
    private fun under(view: View, x: Int, y: Int): List<View> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        if (view.visibility != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else emptyList()
        // Children are sorted by z and then by index, then reversed so that the last drawn comes
        // first; each child's hits come before the view itself. For two children with z 0, index 1
        // is listed before index 0.
        return children.withIndex().sortedWith(compareBy({ it.value.z }, { it.index })).reversed().flatMap { under(it.value, x, y) } + view
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Ids with a zero top byte are generated ids, not resources, so no resource name is looked up
     * for them.
     */
    private fun idName(view: View) =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /**
     * Class name, then the id name and the non-blank text when present, for failure messages.
     */
    private fun describe(view: View) = view.javaClass.simpleName + (idName(view)?.let { " $it" } ?: "") +
        ((view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: "")

    companion object {
        const val PORT = 18791

        init {
            // Reaching OnboardingScreensTest's companion first runs that class's init, which calls
            // useBackend(18790); this later call then sets the API host to this class's port.
            OnboardingScreensTest.useBackend(PORT)
        }
    }
}
