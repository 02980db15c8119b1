/*
 * Feeds the session's document list into a RecyclerView of stage cards. Each row shows the entry
 * of config.documents at the same index, styled according to debug mode. Tapping a row hands that
 * index to the hosting StatusActivity, which opens the stage.
 */
package com.lordabex.onboarding.ui.view.status

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.session.OnboardingSession
import com.lordabex.onboarding.stage.card.StageCardView

class StatusAdapter(private val config: OnboardingSession, private val context: Context) :
    RecyclerView.Adapter<StatusAdapter.StatusViewHolder>() {

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        val stage = config.documents[position]

        with(holder.statusListItem) {
            bindStageTitle(context, stage)
            setStageIconDrawable(stage.getType())
            updateStage(config.debugMode, stage)
            applyTitleStyle(context, DimenIds.stageTitleSize, stage, config.debugMode)

            setOnClickListener {
                // The listener is replaced on each bind, so it carries the position from this
                // holder's latest bind.
                onStageClicked(position)
            }
        }
    }

    /**
     * Requires the constructor's context to be a StatusActivity; any other context makes the cast
     * throw.
     */
    private fun onStageClicked(stageIndex: Int) {
        (context as StatusActivity).openStage(stageIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        val statusScreenStageElementView = StageCardView(context)
        with(statusScreenStageElementView) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return StatusViewHolder(this)
        }
    }

    override fun getItemCount(): Int {
        return config.documents.count()
    }

    class StatusViewHolder(val statusListItem: StageCardView) : RecyclerView.ViewHolder(statusListItem)
}
