/*
 * Builds a card for one document type by inflating the clickable or plain layout, then filling its
 * title, icon, icon background and border. The adapter calls the three setters on each bind: title
 * text by type, icon by type, then selected or unselected styling. In plain style the icon and
 * styling setters return at once, so only the title is set. For DOCUMENT the title and icon
 * setters leave the view unchanged.
 */
package com.lordabex.onboarding.ui.view.selection

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.document.DocumentType

/**
 * The only constructor needs clickableStyle, so this view is built in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
internal class DocumentTypeItemView(context: Context, var clickableStyle: Boolean) : CardView(context) {

    /**
     * These stay null when the inflated layout lacks the id; every setter checks before use and
     * quietly skips a missing view.
     */
    var docTypeTitle: TextView? = null
    var layoutDocTypeIcon: ConstraintLayout? = null
    var icon: ImageView? = null
    var lineBorder: ConstraintLayout? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this card as root attaches the layout inside it and returns the card, so
        // the lookups below search its children.
        val view = inflater.inflate(if (clickableStyle) LayoutIds.clickableItemLayout else LayoutIds.itemLayout, this)
        docTypeTitle = view.findViewById(ViewIds.docTypeTitle)
        icon = view.findViewById(ViewIds.icon)
        layoutDocTypeIcon = view.findViewById(ViewIds.layoutDocTypeIcon)
        lineBorder = view.findViewById(ViewIds.lineBorder)
    }

    /**
     * The context is passed in rather than using the view's own; DOCUMENT leaves the previous title
     * in place.
     */
    fun bindDocumentType(context: Context, documentType: DocumentType) {
        // Without a title view the whole call does nothing.
        val title = docTypeTitle ?: return
        when (documentType) {
            DocumentType.IDCARD -> title.text = context.resources.getString(StringIds.idCard)
            DocumentType.DRIVERLICENSE -> title.text = context.resources.getString(StringIds.driverLicense)
            DocumentType.RESIDENCEPERMIT -> title.text = context.resources.getString(StringIds.residencePermit)
            DocumentType.PASSPORT -> title.text = context.resources.getString(StringIds.passport)
            DocumentType.HEALTHINSURANCECARD -> title.text =
                context.resources.getString(StringIds.healthInsuranceCard)
            DocumentType.DOCUMENT -> return
        }
    }

    /**
     * Only the clickable layout shows a per-type icon; DOCUMENT keeps whatever image was set
     * before.
     */
    fun setDocTypeIconDrawable(documentType: DocumentType) {
        if (!clickableStyle) {
            return;
        }
        val icon = icon ?: return
        when (documentType) {
            DocumentType.IDCARD -> icon.setImageResource(DrawableIds.idCardIcon)
            DocumentType.DRIVERLICENSE -> icon.setImageResource(DrawableIds.driverLicenseIcon)
            DocumentType.RESIDENCEPERMIT -> icon.setImageResource(DrawableIds.residencePermitIcon)
            DocumentType.PASSPORT -> icon.setImageResource(DrawableIds.passportIcon)
            DocumentType.HEALTHINSURANCECARD -> icon.setImageResource(DrawableIds.healthInsuranceCardIcon)
            DocumentType.DOCUMENT -> return
        }
    }

    /**
     * true applies the selected background, border and text color; false applies the unselected
     * set.
     */
    fun setIconBackgroundDrawable(enable: Boolean) {
        if (!clickableStyle) {
            return;
        }

        if (enable) {
            // Uses the view's own context, unlike bindDocumentType, which takes one as a
            // parameter.
            layoutDocTypeIcon?.background = context.getDrawable(DrawableIds.selectedBackground)
            if (clickableStyle) {
                lineBorder?.background = context.getDrawable(DrawableIds.selectedBorder)
            }
            // A missing title returns after the backgrounds are already changed, so only the text
            // color is skipped.
            val title = docTypeTitle ?: return
            title.setTextColor(ContextCompat.getColor(context, ColorResources.selectedText))
        } else {
            layoutDocTypeIcon?.background = context.getDrawable(DrawableIds.unselectedBackground)
            if (clickableStyle) {
                lineBorder?.background = context.getDrawable(DrawableIds.unselectedBorder)
            }
            val title = docTypeTitle ?: return
            title.setTextColor(ContextCompat.getColor(context, ColorResources.unselectedText))
        }
    }
}
