/*
 * Reads an OnboardingSession from the "config" extra and hands its stage list to the RecyclerView
 * adapter and its client to StatusViewModel. Each status load shows progress and disables start.
 * The view model's status LiveData then delivers the user status and client config JSON to
 * updateStages, which recomputes every stage and enables start again. openStage and onStartClicked
 * both go through stageStatus, so only stages computed as TO_DO are opened. Every return from a
 * stage starts a fresh load, and all analytics go through publish.
 */
package com.lordabex.onboarding.ui.view.status

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.invalidTokenResultCode
import com.lordabex.onboarding.analytics.Event
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.databinding.ActivityStatusStageBinding
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.stepselector.action.DocSelected
import com.lordabex.onboarding.events.new_.stepselector.action.ExitPopupCanceled
import com.lordabex.onboarding.events.new_.stepselector.action.OnboardingCanceled
import com.lordabex.onboarding.events.new_.stepselector.action.OtdSelected
import com.lordabex.onboarding.events.new_.stepselector.action.SelfieSelected
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingFailed
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingPaused
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingRestarted
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingStagesCompleted
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingSucceeded
import com.lordabex.onboarding.events.new_.stepselector.screen.StepSelector
import com.lordabex.onboarding.session.OnboardingSession
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.stage.StageStatus
import com.lordabex.onboarding.ui.viewmodel.StatusViewModel
import org.json.JSONException
import org.json.JSONObject

/**
 * The step selector: lists the session's stages, opens the one tapped and refreshes the user
 * status when it returns. Finishes with RESULT_OK and the user status JSON under "userStatus";
 * leaving through the exit popup gives RESULT_CANCELED.
 */
class StatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatusStageBinding
    /**
     * config.documents is shared state: the adapter gets the same session, updateStages mutates
     * its stages, and openStage and onStartClicked index into it.
     */
    private lateinit var config: OnboardingSession
    private val viewModel: StatusViewModel by viewModels()
    private val dialogs = DialogBuilder(this)
    /**
     * Latest user status JSON, set in updateStages; start is enabled only after that, so this is
     * what "userStatus" carries on success.
     */
    private var userStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatusStageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra is required: without it the !! throws and the activity can't start.
        config = intent.getParcelableExtra("config")!!
        binding.onboardingStages.layoutManager = LinearLayoutManager(this)
        binding.onboardingStages.adapter = StatusAdapter(config, this)
        binding.buttonStartOnboarding.isEnabled = false
        binding.buttonStartOnboarding.setOnClickListener { onStartClicked() }

        viewModel.onboardingClient = config.session
        // The pair holds the user status JSON first and the client config JSON second.
        viewModel.status.observe(this) { updateStages(it.first, it.second) }
        viewModel.statusError.observe(this) { showStatusError() }
        viewModel.invalidUserTokenError.observe(this) {
            val error = OnboardingError.InvalidUserTokenError()
            publish(OnboardingFailed(error.message, 2))
            // The error goes under "onboardingError" with invalidTokenResultCode, the same code
            // that onActivityResult forwards from a stage.
            setResult(invalidTokenResultCode, Intent().putExtra("onboardingError", error))
            finish()
        }
        refreshStatus()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again whenever a stage activity returns, so StepSelector is published on
        // each return as well as at launch.
        publish(StepSelector())
    }

    override fun onPause() {
        super.onPause()
        publish(OnboardingPaused(2))
    }

    override fun onRestart() {
        super.onRestart()
        publish(OnboardingRestarted(2))
    }

    private fun publish(event: Event) {
        // With no registered instance the event is dropped.
        EventPublisherRegistry.instance?.publish(event)
    }

    private fun refreshStatus() {
        // updateStages hides the bar and re-enables start; showStatusError hides only the bar, so
        // start stays off until a retry succeeds.
        binding.progressBar.visibility = View.VISIBLE
        binding.buttonStartOnboarding.isEnabled = false
        viewModel.getStatus()
    }

    /**
     * Every stage takes the client config and its state from the user status; with
     * forceStagesOrder a stage unlocks only once all the stages before it are completed.
     */
    private fun updateStages(userStatusJson: String, clientConfigJson: String) {
        userStatus = userStatusJson
        val statusObject = JSONObject(userStatusJson)
        val clientConfig = Gson().fromJson(clientConfigJson, ClientConfig::class.java)
        val stages = config.documents
        // forceStagesOrder is nullable, and null counts as false, so every stage gets an empty
        // list of predecessors.
        val forceStagesOrder = config.config.forceStagesOrder == true
        stages.forEachIndexed { index, stage ->
            stage.setClientConfig(clientConfig)
            try {
                stage.updateFromUserStatus(statusObject)
                // If updateFromUserStatus throws, this line is skipped too, and the stage's limit
                // flag stays as it was.
                stage.updateLimitReached(statusObject)
            } catch (e: JSONException) {
                // a status without this stage's entries leaves the stage as it was
            }
            // subList(0, index) is the stages before this one: stages 0 and 1 for index 2, and an
            // empty list for index 0. Those stages were updated earlier in this loop, so each
            // check sees fresh predecessors.
            stage.updateUnlocked(if (forceStagesOrder) stages.subList(0, index) else emptyList())
        }
        binding.onboardingStages.adapter?.notifyDataSetChanged()
        binding.progressBar.visibility = View.INVISIBLE
        binding.buttonStartOnboarding.isEnabled = true
        // all is true for an empty list, so a session without stages also publishes completion on
        // every load.
        if (stages.all { it.isCompleted() }) {
            publish(OnboardingStagesCompleted(2))
        }
    }

    private fun showStatusError() {
        binding.progressBar.visibility = View.INVISIBLE
        publish(OnboardingFailed("status", 2))
        // When createDialog returns null, the ?. chain shows nothing; retry reloads the status,
        // and cancel ends with RESULT_CANCELED.
        dialogs.createDialog()?.setTitle(getString(StringIds.onboarding_error_title_connection))
            ?.setMessage(getString(StringIds.onboarding_error_subtitle_connection))
            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) { refreshStatus() }
            ?.setNegativeButton(getString(android.R.string.cancel)) { cancelOnboarding() }
            ?.show()
    }

    /**
     * Order matters: a completed stage is DONE even if it is locked or its limit is reached;
     * otherwise either of those makes it BLOCKED.
     */
    private fun stageStatus(stage: Stage): StageStatus = when {
        stage.isCompleted() -> StageStatus.DONE
        !stage.isUnlocked() || stage.isLimitReached() -> StageStatus.BLOCKED
        else -> StageStatus.TO_DO
    }

    /**
     * Opens the stage at this index of the session's stages, unless it is locked (completed,
     * waiting for an earlier stage) or its limit is reached.
     */
    fun openStage(index: Int) {
        val stage = config.documents[index]
        val status = stageStatus(stage).value
        // The selfie types share one event that carries the type; the trusted-document event
        // carries only the status; every other type gets DocSelected.
        when (stage.getType()) {
            DocumentType.SELFIE, DocumentType.SELFIE_WITH_CHALLENGE -> publish(SelfieSelected(stage.getType().value, status))
            DocumentType.OTHER_TRUSTED_DOCUMENT -> publish(OtdSelected(status))
            else -> publish(DocSelected(stage.getType().value, status))
        }
        // The selection event goes out for every status, but only a TO_DO stage starts; DONE and
        // BLOCKED stages stop here.
        if (stageStatus(stage) == StageStatus.TO_DO) {
            stage.startStage(this)
        }
    }

    /**
     * Opens the first stage still to do; when there is none, the onboarding is done.
     */
    private fun onStartClicked() {
        // indexOfFirst gives -1 when no stage is TO_DO, so stages that are all DONE, or DONE
        // except for BLOCKED ones, end as a success below.
        val next = config.documents.indexOfFirst { stageStatus(it) == StageStatus.TO_DO }
        if (next >= 0) {
            openStage(next)
        } else {
            publish(OnboardingSucceeded(2))
            setResult(Activity.RESULT_OK, Intent().putExtra("userStatus", userStatus))
            finish()
        }
    }

    /**
     * Whatever a stage returns, the status is loaded again; an invalid token from a stage ends
     * the onboarding with that error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The stage's data is passed on unchanged, so whatever extras the stage set reach the
        // caller.
        if (resultCode == invalidTokenResultCode) {
            setResult(resultCode, data)
            finish()
            return
        }
        // Every other result, including RESULT_CANCELED, reloads the status.
        refreshStatus()
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity directly; only confirming the
        // popup leaves, through cancelOnboarding.
        publish(BackPressed(OnboardingStep.STEP_SELECTOR.step))
        dialogs.createDialog()?.setTitle(getString(StringIds.onboarding_exit_title))
            ?.setMessage(getString(StringIds.onboarding_exit_message))
            ?.setPositiveButton(getString(StringIds.onboarding_exit_confirm)) { cancelOnboarding() }
            ?.setNegativeButton(getString(android.R.string.cancel)) { publish(ExitPopupCanceled()) }
            ?.show()
    }

    private fun cancelOnboarding() {
        publish(OnboardingCanceled(2))
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
