/*
 * Maps colour resource ids to the names the screens use. @JvmField turns each one into a static
 * field that Java reads directly, such as ColorResources.guideMask.
 */
package com.lordabex.onboarding

/**
 * Ids of the colour resources that the screens read.
 */
object ColorResources {
    /**
     * Several names differ from their resources, such as faceOvalValid for
     * onboarding_face_oval_valid; renaming a resource means editing only the right-hand side.
     */
    @JvmField val dialog_button_text = R.color.dialog_button_text
    @JvmField val dialog_message_text = R.color.dialog_message_text
    @JvmField val dialog_title_text = R.color.dialog_title_text
    @JvmField val faceOvalInvalid = R.color.onboarding_face_oval_invalid
    @JvmField val faceOvalValid = R.color.onboarding_face_oval_valid
    @JvmField val guideInvalid = R.color.onboarding_guide_invalid
    @JvmField val guideMask = R.color.onboarding_guide_mask
    @JvmField val guideValid = R.color.onboarding_guide_valid
    @JvmField val progress_background = R.color.progress_background
    @JvmField val progress_foreground = R.color.progress_foreground
    @JvmField val retry_button_background = R.color.retry_button_background
    // ui (status screen, side selector, country/document selection, any-document and selfie screens)
    @JvmField val stage_title_default = R.color.stage_title_default
    @JvmField val stage_title_pending = R.color.stage_title_pending
    @JvmField val countryUnselected = R.color.country_unselected
    /**
     * selectedText and unselectedText point at the document-type text colours.
     */
    @JvmField val selectedText = R.color.doc_type_selected_text
    @JvmField val unselectedText = R.color.doc_type_unselected_text
    @JvmField val maskColor = R.color.selfie_mask_color
    @JvmField val overlayColor = R.color.selfie_overlay_color
}
