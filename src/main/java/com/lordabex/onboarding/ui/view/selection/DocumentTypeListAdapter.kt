/*
 * Lists supported document types as card rows and tracks one selected row. Each bind sets the
 * row's title and icon from its DocumentType. When clickableStyle is on, a click stores the
 * position, refreshes the old and new rows so only the new one is highlighted, and passes the
 * position to onItemSelectedListener.
 */
package com.lordabex.onboarding.ui.view.selection

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.api.DocumentType

internal class DocumentTypeListAdapter(
  private val supportedDocuments: List<DocumentType>,
  private val context: Context,
  private val clickableStyle: Boolean,
  private val onItemSelectedListener: (Int) -> Unit,
) : RecyclerView.Adapter<DocumentTypeListAdapter.StageViewHolder>() {

  /**
   * Index of the highlighted row, -1 until the first click.
   */
  private var selectedItemPosition: Int = -1

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StageViewHolder {

    val selectionList = SelectionCountryDocumentListItem(context, clickableStyle).apply {
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
      )
    }

    return StageViewHolder(selectionList)
  }

  class StageViewHolder(val listItem: SelectionCountryDocumentListItem) :
    RecyclerView.ViewHolder(listItem)

  override fun onBindViewHolder(holder: StageViewHolder, position: Int) {

    if (clickableStyle)
      holder.listItem.setOnClickListener {
        val previousPosition = selectedItemPosition
        selectedItemPosition = position
        // Example: moving from row 0 to row 2 refreshes rows 0 and 2, and rebinding row 0 removes
        // its highlight.
        notifyItemChanged(previousPosition)
        notifyItemChanged(selectedItemPosition)
        onItemSelectedListener.invoke(position)
      }

    holder.listItem.setDocTypeTitle(context, supportedDocuments[position])
    holder.listItem.setDocTypeIconDrawable(supportedDocuments[position])

    // Whenever a unique document is retrieved to scan it will be displayed as enabled
    if (supportedDocuments.size == 1) {
      holder.listItem.setIconBackgroundDrawable(true)
    } else {
      holder.listItem.setIconBackgroundDrawable(position == selectedItemPosition)
    }

    /**
     * Elevation is reset to zero on every bind.
     */
    holder.listItem.cardElevation = 0F

  }

  override fun getItemCount() = supportedDocuments.size

}
