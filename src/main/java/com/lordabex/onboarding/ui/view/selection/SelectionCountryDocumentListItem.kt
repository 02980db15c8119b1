/*
 * A card showing one document type row whose layout depends on clickableStyle. The non-clickable
 * style inflates a plain layout and ignores icon and highlight calls; the clickable style inflates
 * the full layout. The constructor inflates into the card itself and caches the title, icon, icon
 * container and border views. The three setters then fill those views from a DocumentType or a
 * selection state.
 */
package com.lordabex.onboarding.ui.view.selection

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentType

class SelectionCountryDocumentListItem : CardView {

  var docTypeTitle: TextView? = null
  var icon: ImageView? = null
  var layoutDocTypeIcon: ConstraintLayout? = null
  var lineBorder: ConstraintLayout? = null
  var clickableStyle = false

  constructor(context: Context, clickableStyle: Boolean) : super(context) {
    this.clickableStyle = clickableStyle

    // Inflating with this as root attaches the layout to the card, so the returned view is the
    // card and findViewById searches the inflated children.
    val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(
        if (!clickableStyle) R.layout.documents_supported_no_clickable_list_item
        else R.layout.documents_supported_list_item,
        this
      )

    // A field stays null when its id is absent from the inflated layout, which the ?. calls below
    // tolerate.
    docTypeTitle = view.findViewById(R.id.tv_stage_title)
    icon = view.findViewById(R.id.iv_stage_icon)
    layoutDocTypeIcon = view.findViewById(R.id.layout_stage_icon)
    lineBorder = view.findViewById(R.id.line_border)
  }

  fun setDocTypeTitle(context: Context, documentType: DocumentType) {
    // Sets only text; the title colour stays whatever setIconBackgroundDrawable last applied.
    when (documentType) {
      DocumentType.IDCARD -> docTypeTitle?.text =
        context.resources.getString(R.string.onboarding_stages_id_card)
      DocumentType.DRIVERLICENSE -> docTypeTitle?.text =
        context.resources.getString(R.string.onboarding_stages_driver_license)
      DocumentType.RESIDENCEPERMIT -> docTypeTitle?.text =
        context.resources.getString(R.string.onboarding_stages_residence_permit)
      DocumentType.PASSPORT -> docTypeTitle?.text =
        context.resources.getString(R.string.onboarding_stages_passport)
      DocumentType.HEALTHINSURANCECARD -> docTypeTitle?.text =
        context.resources.getString(R.string.onboarding_stages_health_insurance_card)
    }
  }

  fun setDocTypeIconDrawable(documentType: DocumentType) {

    // With the non-clickable style the icon the inflated layout provides is left as it is.
    if(!clickableStyle) return

    when (documentType) {
      DocumentType.IDCARD -> icon?.setImageResource(R.drawable.id_card_modern_shape)
      // Driver license and residence permit show each other's drawable
      DocumentType.DRIVERLICENSE -> icon?.setImageResource(R.drawable.residence_permit_modern_shape)
      DocumentType.RESIDENCEPERMIT -> icon?.setImageResource(R.drawable.driver_license_modern_shape)
      DocumentType.PASSPORT -> icon?.setImageResource(R.drawable.passport_modern_shape)
      DocumentType.HEALTHINSURANCECARD -> icon?.setImageResource(R.drawable.health_insurance_card_modern_shape)
    }

  }

  fun setIconBackgroundDrawable(enable: Boolean) {

    // Same early return: the non-clickable style never changes backgrounds or text colour.
    if(!clickableStyle) return

    // true gives the enabled circle, primary border and primary title colour; false gives the
    // disabled circle, secondary border and secondary colour.
    if (enable) {
      layoutDocTypeIcon?.background =
        context.getDrawable(R.drawable.onboarding_circle_icon_enabled)
      if (clickableStyle)
        lineBorder?.background = context.getDrawable(R.drawable.supported_documents_list_item_background_primary)
      docTypeTitle?.setTextColor(
        ContextCompat.getColor(
          context,
          R.color.onboardingPrimary
        )
      )
    } else {
      layoutDocTypeIcon?.background =
        context.getDrawable(R.drawable.onboarding_circle_icon_disabled)
      if (clickableStyle)
        lineBorder?.background = context.getDrawable(R.drawable.supported_documents_list_item_background_secondary)
      docTypeTitle?.setTextColor(
        ContextCompat.getColor(
          context,
          R.color.onboardingSecondary
        )
      )
    }
  }
}
