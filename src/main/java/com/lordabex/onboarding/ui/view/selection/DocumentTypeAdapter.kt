/*
 * Lists supported document types as DocumentTypeItemView cards, drawn in clickable or plain style.
 * In clickable style a tap makes that row the selected one, rebinds only the old and new rows and
 * then passes the index to onItemSelectedListener. With a single document type the card is always
 * drawn as selected. In plain style no click listeners are attached.
 */
package com.lordabex.onboarding.ui.view.selection

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.document.DocumentType

internal class DocumentTypeAdapter(
    private val supportedDocuments: List<DocumentType>,
    private val context: Context,
    private val clickableStyle: Boolean,
    private val onItemSelectedListener: (position: Int) -> Unit
) :
    RecyclerView.Adapter<DocumentTypeAdapter.DocumentTypeViewHolder>() {

    private var selectedPosition = RecyclerView.NO_POSITION

    class DocumentTypeViewHolder(val listItem: DocumentTypeItemView) :
        RecyclerView.ViewHolder(listItem)

    private fun onItemClick(position: Int, view: View) {
        val previousSelectedPosition = selectedPosition
        selectedPosition = position
        /**
         * Rebinding both rows moves the highlight; tapping the selected row again rebinds it twice
         * with no change.
         */
        notifyItemChanged(previousSelectedPosition)
        notifyItemChanged(selectedPosition)
        onItemSelectedListener(position)
    }

    override fun onBindViewHolder(holder: DocumentTypeViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (clickableStyle) {
            // The bind-time position is captured in the listener; the list is fixed and only
            // notifyItemChanged is used, so positions never shift under it.
            holder.listItem.setOnClickListener { view -> onItemClick(position, view) }
        }
        holder.listItem.bindDocumentType(context, supportedDocuments[position])
        holder.listItem.setDocTypeIconDrawable(supportedDocuments[position])
        // One type is shown highlighted even before any tap, but the listener only fires on an
        // actual click.
        if (supportedDocuments.size == 1) {
            holder.listItem.setIconBackgroundDrawable(true)
        } else {
            holder.listItem.setIconBackgroundDrawable(position == selectedPosition)
        }
        holder.listItem.setCardElevation(0f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentTypeViewHolder {
        val itemView = DocumentTypeItemView(context, clickableStyle)
        itemView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return DocumentTypeViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return supportedDocuments.size
    }

}
