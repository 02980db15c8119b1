/*
 * Names the view ids the screens look up, each a static field through @JvmField. An R.id value is
 * one integer shared by every layout that uses it. A lookup therefore finds the view carrying that
 * id in whichever layout is currently inflated, or null if that layout has none. Several names
 * below share one id and always resolve to the same view.
 */
package com.lordabex.onboarding

/**
 * Ids of the views that the screens look up.
 */
object ViewIds {
    @JvmField val PDFVIEW = R.id.pdfView
    @JvmField val PREVIEW_SEND_BTN = R.id.sendPdfButton
    /**
     * PROGRESS_BAR, progressBar, progress_bar and progress_bar_country_dialog are four different
     * ids, so picking the wrong one finds no view or another screen's bar.
     */
    @JvmField val PROGRESS_BAR = R.id.progressBarPDFViwer
    @JvmField val animationView = R.id.animationView
    @JvmField val bottomPanel = R.id.bottomPanel
    @JvmField val bottomText = R.id.bottomText
    @JvmField val cameraPreview = R.id.cameraPreview
    /**
     * camera_preview repeats cameraPreview: both resolve R.id.cameraPreview.
     */
    @JvmField val camera_preview = R.id.cameraPreview
    @JvmField val capturedImagesLayout = R.id.capturedImagesLayout
    @JvmField val contentLayout = R.id.contentLayout
    @JvmField val country_document_capturer = R.id.country_document_capturer
    @JvmField val footerContainer = R.id.footerContainer
    @JvmField val footerLayout = R.id.footerLayout
    @JvmField val headerLayout = R.id.headerLayout
    /**
     * header_container looks up the view with id topView, not a header id.
     */
    @JvmField val header_container = R.id.topView
    @JvmField val horizontal_orientation_button = R.id.layoutGuidesOrientationHorizontalIcon
    @JvmField val iconImage = R.id.iconImage
    @JvmField val instructions = R.id.bottom_info_text
    /**
     * logo and powered_by_logo are one id under two names.
     */
    @JvmField val logo = R.id.iv_alice_powered
    @JvmField val messageText = R.id.messageText
    @JvmField val middlePanel = R.id.middlePanel
    @JvmField val onboardingRetryButton = R.id.onboardingRetryButton
    @JvmField val onboardingSendButton = R.id.onboardingSendButton
    @JvmField val orientation_switch_container = R.id.layoutGuidesOrientationIcons
    /**
     * overlay and overlayLayout share R.id.overlayLayout.
     */
    @JvmField val overlay = R.id.overlayLayout
    @JvmField val overlayLayout = R.id.overlayLayout
    @JvmField val overlayText = R.id.overlayText
    @JvmField val previewContainer = R.id.previewContainer
    @JvmField val progressBar = R.id.progressBar
    @JvmField val progressContainer = R.id.progressContainer
    @JvmField val rootLayout = R.id.rootLayout
    @JvmField val statusIcon = R.id.statusIcon
    @JvmField val subtitleText = R.id.subtitleText
    @JvmField val subtitle_document_capturer = R.id.subtitle_document_capturer
    @JvmField val titleText = R.id.titleText
    @JvmField val title_document_capturer = R.id.title_document_capturer
    @JvmField val topPanel = R.id.topPanel
    /**
     * upload_progress resolves progressBarDocumentSendButton, not R.id.progressBar.
     */
    @JvmField val upload_progress = R.id.progressBarDocumentSendButton
    @JvmField val vertical_orientation_button = R.id.layoutGuidesOrientationVerticalIcon
    @JvmField val countryTitle = R.id.countryTitle
    @JvmField val countryIcon = R.id.countryIcon
    @JvmField val countryBackground = R.id.countryBackground
    @JvmField val selectCameraButton = R.id.selectCameraButton
    @JvmField val fileSelectButton = R.id.fileSelectButton
    // ui (status screen, side selector, country/document selection, any-document and selfie screens)
    @JvmField val stage_title = R.id.stage_title
    @JvmField val icon = R.id.iv_stage_icon
    @JvmField val stage_status = R.id.stage_status
    @JvmField val layout_stage_icon = R.id.layout_stage_icon
    /**
     * docTypeTitle uses tv_stage_title, a different id from stage_title, while layoutDocTypeIcon
     * shares layout_stage_icon's id.
     */
    @JvmField val docTypeTitle = R.id.tv_stage_title
    @JvmField val layoutDocTypeIcon = R.id.layout_stage_icon
    @JvmField val lineBorder = R.id.line_border
    @JvmField val progress_bar = R.id.progress_bar
    @JvmField val issuing_country_text = R.id.doc_country_selection_issuing_country
    @JvmField val allowed_documents_text = R.id.doc_country_selection_issuing_country_allowed_documents
    @JvmField val button_start_doc_capture = R.id.button_start_doc_capture
    @JvmField val country_text = R.id.country
    @JvmField val country_selector = R.id.countryButton
    @JvmField val country_arrow = R.id.country_arrow
    /**
     * document_types_list and document_type_list differ: supported_documents versus list_view.
     */
    @JvmField val document_types_list = R.id.supported_documents
    @JvmField val recycler_view_countries = R.id.countries
    @JvmField val button_continue = R.id.button_continue
    @JvmField val progress_bar_country_dialog = R.id.progress_bar_country_dialog
    @JvmField val errorTextView = R.id.errorTextView
    @JvmField val buttonRetry = R.id.buttonRetry
    @JvmField val edittext = R.id.edittext
    @JvmField val document_type_list = R.id.list_view
    @JvmField val powered_by_logo = R.id.iv_alice_powered
    /**
     * instruction_text, send_button and retry_button repeat instructions, onboardingSendButton and
     * onboardingRetryButton under other names.
     */
    @JvmField val instruction_text = R.id.bottom_info_text
    @JvmField val send_button = R.id.onboardingSendButton
    @JvmField val retry_button = R.id.onboardingRetryButton
}
