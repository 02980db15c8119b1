/*
 * Collects layout ids under the names the screens inflate them by, each a static field through
 * @JvmField.
 */
package com.lordabex.onboarding

/**
 * Ids of the layouts that the screens inflate.
 */
object LayoutIds {
    @JvmField val OTHER_TRUSTED_DOCUMENT_PREVIEW = R.layout.activity_other_trusted_document_pdf_viewer
    @JvmField val activityOtdCapturer = R.layout.alice_capturer_other_trusted_document_activity
    @JvmField val document_capturer = R.layout.content_capturer
    @JvmField val guideOverlay = R.layout.overlayout_selfie_with_challenge_capturer
    @JvmField val guideScreen = R.layout.overlayout_document_capturer
    @JvmField val imageProgressLayout = R.layout.imageProgressLayout
    @JvmField val lottieLayout = R.layout.lottieLayout
    @JvmField val progressLayout = R.layout.progressLayout
    @JvmField val rootLayout = R.layout.rootLayout
    @JvmField val countryCard = R.layout.country_card
    @JvmField val countryCardWithFlag = R.layout.country_card_with_flag
    @JvmField val selectionSheet = R.layout.selection_sheet
    // ui (status screen, side selector, country/document selection, any-document and selfie screens)
    @JvmField val stage_card = R.layout.stage_card
    @JvmField val activity_country_document_selection = R.layout.activity_document_country_selection
    /**
     * Some names differ from the file: activity_country_config_dialog inflates
     * dialog_select_country, and document_type_picker inflates custom_dialog_layout.
     */
    @JvmField val activity_country_config_dialog = R.layout.dialog_select_country
    /**
     * clickableItemLayout and itemLayout are two different row layouts for the supported-documents
     * list.
     */
    @JvmField val clickableItemLayout = R.layout.documents_supported_list_item
    @JvmField val itemLayout = R.layout.documents_supported_no_clickable_list_item
    @JvmField val document_type_picker = R.layout.custom_dialog_layout
    @JvmField val document_type_item = R.layout.list_item_layout
}
