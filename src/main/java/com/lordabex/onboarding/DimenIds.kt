/*
 * Despite its name, every entry here is an R.style id, exposed as a static field through
 * @JvmField.
 */
package com.lordabex.onboarding

/**
 * Ids of the styles (text appearances and font themes) that the screens apply.
 */
object DimenIds {
    /**
     * fontTheme and onboarding_font_theme are the same style under two names.
     */
    @JvmField val fontTheme = R.style.onboarding_font_theme
    @JvmField val instructions_text = R.style.instructions_text
    @JvmField val onboarding_font_theme = R.style.onboarding_font_theme
    @JvmField val retry_button_text = R.style.retry_button_text
    @JvmField val send_button_text = R.style.send_button_text
    @JvmField val subtitle_text = R.style.subtitle_text
    @JvmField val text_appearance_bold_first = R.style.text_appearance_bold_first
    @JvmField val text_appearance_bold_second = R.style.text_appearance_bold_second
    @JvmField val text_appearance_default = R.style.text_appearance_default
    @JvmField val text_appearance_regular_first = R.style.text_appearance_regular_first
    @JvmField val text_appearance_regular_second = R.style.text_appearance_regular_second
    @JvmField val title_text = R.style.title_text
    // ui (status screen, side selector, country/document selection, any-document and selfie screens)
    @JvmField val stageTitleSize = R.style.OnboardingStageTitle
    @JvmField val OnboardingIconsStyle = R.style.OnboardingIconsStyle
    @JvmField val OnboardingIconsTheme = R.style.OnboardingIconsTheme
    /**
     * captureTitleStyle, captureTitleAppearance and title all resolve to title_text, so editing
     * that style changes all three uses.
     */
    @JvmField val captureTitleStyle = R.style.title_text
    @JvmField val captureTitleAppearance = R.style.title_text
    @JvmField val captureSubtitleStyle = R.style.subtitle_text
    /**
     * progressBarTextStyle reuses the default text appearance rather than a style of its own.
     */
    @JvmField val progressBarTextStyle = R.style.text_appearance_default
    @JvmField val instruction_text = R.style.instructions_text
    /**
     * send_button and retry_button repeat send_button_text and retry_button_text under shorter
     * names.
     */
    @JvmField val send_button = R.style.send_button_text
    @JvmField val retry_button = R.style.retry_button_text
    @JvmField val title = R.style.title_text
    @JvmField val subtitle = R.style.subtitle_text
}
