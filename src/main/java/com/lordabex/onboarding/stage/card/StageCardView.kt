/*
 * Renders one onboarding stage as a card. The constructor inflates the card layout into the view
 * and keeps references to the title, the document icon, the status icon and the icon container.
 * Callers then fill the card through separate public calls. updateStage sets the status image and
 * the container background. bindStageTitle sets the title text, applyTitleStyle sets the title's
 * appearance, font and color, and setStageIconDrawable picks the document icon. Icon style and
 * icon theme are read as integers from style resources on each call that needs them. Both fall
 * back to 0 when they cannot be read.
 */
package com.lordabex.onboarding.stage.card

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.AttrIds
import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.stage.trusteddocument.OtherTrustedDocumentStage

class StageCardView(context: Context) : CardView(context) {

    /**
     * These view fields are nullable because findViewById returns null when the inflated layout
     * lacks the id. Every use goes through a safe call except the font step in applyTitleStyle.
     */
    var stageTitle: TextView?
    var icon: ImageView?
    var stageStatus: ImageView?
    var layoutStageIcon: ConstraintLayout?

    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the root attaches the layout's views to the card and returns the
        // card itself. The lookups below therefore search the card's own hierarchy.
        val view = inflater.inflate(LayoutIds.stage_card, this)
        stageTitle = view.findViewById(ViewIds.stage_title)
        icon = view.findViewById(ViewIds.icon)
        stageStatus = view.findViewById(ViewIds.stage_status)
        layoutStageIcon = view.findViewById(ViewIds.layout_stage_icon)
    }

    /**
     * Reads the icons style configured in the onboarding icons style resource
     */
    private fun getOnboardingIconsStyle(): Int {
        var value = 0
        // Any failure is swallowed and leaves the default 0, which the icon code treats as the
        // circle style. This covers a style resource or attribute that cannot be resolved and a
        // stored string that is not a number.
        try {
            val array = intArrayOf(AttrIds.onboardingIconsStyle)
            val typedArray: TypedArray =
                context.obtainStyledAttributes(DimenIds.OnboardingIconsStyle, array)
            // A missing attribute gives a null string and keeps 0. A stored value such as "2"
            // becomes 2.
            typedArray.getString(0)?.let {
                value = it.toInt()
            }
        } catch (_: Exception) {
        }
        return value
    }

    /**
     * Reads the icons theme configured in the onboarding icons theme resource
     */
    private fun getOnboardingIconsTheme(): Int {
        var value = 0
        // Uses the same reading scheme as the style lookup. Its default of 0 maps to the classic
        // theme in iconThemeName.
        try {
            val array = intArrayOf(AttrIds.onboardingIconsTheme)
            val typedArray: TypedArray =
                context.obtainStyledAttributes(DimenIds.OnboardingIconsTheme, array)
            typedArray.getString(0)?.let {
                value = it.toInt()
            }
        } catch (_: Exception) {
        }
        return value
    }

    /**
     * Supplies the second half of the icon key. Style 3 never reaches this in
     * setStageIconDrawable. Any value outside 0 to 3 yields "classic", which forms a key that no
     * icon branch matches, so the icon stays unchanged.
     */
    private fun iconStyleName(onboardingIconsStyle: Int): String {
        return when (onboardingIconsStyle) {
            0 -> "circle"
            1 -> "shape"
            2 -> "square"
            else -> "classic"
        }
    }

    /**
     * Supplies the first half of the icon key. Theme 3 is handled in setStageIconDrawable before
     * this is called, and any value outside 0 to 3 falls back to "classic".
     */
    private fun iconThemeName(onboardingIconsTheme: Int): String {
        return when (onboardingIconsTheme) {
            0 -> "classic"
            1 -> "minimal"
            2 -> "modern"
            3 -> "custom"
            else -> "classic"
        }
    }

    /**
     * Based on whether the stage is completed
     *
     * @return id resource of the status icon based on the stage status
     */
    private fun stageIconResource(stage: Stage): Int {
        // Only completion matters here. A locked stage and an unlocked but unfinished stage both
        // show the pending image.
        return if (stage.isCompleted()) DrawableIds.ic_stage_completed else DrawableIds.ic_stage_pending
    }

    /**
     * The locked background is used only for styles 0 to 2, and only when the card comes from the
     * stage list and the stage is neither unlocked nor completed. For example, a locked,
     * unfinished stage with style 1 gives bg_stage_shape_locked when fromStageList is true. The
     * same stage gives bg_stage_shape when fromStageList is false.
     */
    private fun stageBackgroundResource(
        fromStageList: Boolean,
        stageStyle: Int,
        stage: Stage
    ): Int {
        // Handle all onboarding card style variations in a single when statement
        return when (stageStyle) {
            0 -> if (fromStageList && !stage.isUnlocked() && !stage.isCompleted()) DrawableIds.bg_stage_circle_locked else DrawableIds.bg_stage_circle
            1 -> if (fromStageList && !stage.isUnlocked() && !stage.isCompleted()) DrawableIds.bg_stage_shape_locked else DrawableIds.bg_stage_shape
            2 -> if (fromStageList && !stage.isUnlocked() && !stage.isCompleted()) DrawableIds.bg_stage_square_locked else DrawableIds.bg_stage_square
            // Style 3 has a single custom background with no locked variant. Style values outside
            // 0 to 3 use the circle background.
            3 -> DrawableIds.bg_stage_custom
            else -> DrawableIds.bg_stage_circle
        }
    }

    /**
     * Based on the stage status
     *
     * @return id resource of the color based on the stage status
     */
    private fun stageTextColorResource(stage: Stage, fromStageList: Boolean): Int {
        // Listed stages that are not completed yet
        if ((fromStageList && !stage.isUnlocked() && !stage.isCompleted()) ||
            (fromStageList && !stage.isCompleted())
        ) {
            // Taken together, the two clauses hold exactly when the card is in the stage list and
            // the stage is not completed. Locked and unlocked unfinished stages both get the
            // pending color.
            return ColorResources.stage_title_pending
        }

        // Completed stages, and every card shown outside the stage list, use the default title
        // color.
        return ColorResources.stage_title_default
    }

    private fun setTextColor(@ColorRes colorId: Int) {
        // colorId is a color resource id, not an ARGB value. It is resolved against the view's own
        // context.
        stageTitle?.setTextColor(ContextCompat.getColor(context, colorId))
    }

    fun updateStage(
        fromStageList: Boolean,
        currentStage: Stage
    ) {
        // The style is re-read from resources on every call instead of being kept in the view.
        val stageStyle = getOnboardingIconsStyle()
        val stageBackground = stageBackgroundResource(fromStageList, stageStyle, currentStage)
        val stageStatusResourceId = stageIconResource(currentStage)
        // This method changes only the status image and the container background. The title and
        // document icon are set by their own methods.
        stageStatus?.setImageResource(stageStatusResourceId)
        layoutStageIcon?.background = context.getDrawable(stageBackground)
    }

    fun bindStageTitle(context: Context, onboardingStage: Stage) {
        // OTHER
        if (onboardingStage.getType() == DocumentType.OTHER_TRUSTED_DOCUMENT) {
            // The cast requires every stage reporting OTHER_TRUSTED_DOCUMENT to be an
            // OtherTrustedDocumentStage; any other class throws ClassCastException here. Its title
            // comes from the stage object, while the other types use string resources.
            val stage: OtherTrustedDocumentStage = onboardingStage as OtherTrustedDocumentStage
            stageTitle?.text = stage.title
        } else {
            // Document types without a case below fall back to the selfie title.
            val title: Int = when (onboardingStage.getType()) {
                DocumentType.SELFIE -> StringIds.stage_title_selfie
                DocumentType.SELFIE_WITH_CHALLENGE -> StringIds.stage_title_selfie_with_challenge
                DocumentType.PASSPORT -> StringIds.stage_title_passport
                DocumentType.DRIVER_LICENSE -> StringIds.stage_title_driver_license
                DocumentType.RESIDENCE_PERMIT -> StringIds.stage_title_residence_permit
                DocumentType.HEALTH_INSURANCE_CARD -> StringIds.stage_title_health_insurance_card
                DocumentType.ANY_DOCUMENT -> StringIds.stage_title_any_document
                DocumentType.ID_CARD -> StringIds.stage_title_id_card
                else -> StringIds.stage_title_selfie
            }
            // Resolved through the context argument rather than the view's own context.
            stageTitle?.text = context.resources.getString(title)
        }
    }

    fun applyTitleStyle(context: Context?, themeId: Int, currentStage: Stage, fromStageList: Boolean) {
        // Below API 23, only the Context overload of setTextAppearance exists. From API 23 on, the
        // single-argument form takes the context from the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            stageTitle?.setTextAppearance(context, themeId)
        } else {
            stageTitle?.setTextAppearance(themeId)
        }
        // Font and color are applied after setTextAppearance because the appearance style can
        // carry its own typeface and text color. Those would otherwise replace them. The non-null
        // assertion throws if the layout has no stage_title view.
        TextFontHelper.applyFont(stageTitle!!, FontType.BOLD)
        // Stage status text color
        setTextColor(stageTextColorResource(currentStage, fromStageList))
    }

    fun setStageIconDrawable(typeStage: DocumentType) {
        val theme = getOnboardingIconsTheme()
        var style = getOnboardingIconsStyle()
        // Theme 3 forces the custom icon set whatever style is configured.
        if (theme == 3) {
            style = 3
        }
        // Builds the lookup key as theme_style. Theme 1 with style 2 gives "minimal_square", while
        // theme 3 or style 3 gives "custom". With both defaults of 0 the key is "classic_circle".
        val themeStyle =
            if (theme != 3 && style != 3) iconThemeName(theme) + "_" + iconStyleName(style) else "custom"
        // Each document type maps to its own icon family. Types sharing a branch, such as SELFIE
        // and SELFIE_WITH_CHALLENGE, show the same icons.
        when (typeStage) {
            DocumentType.SELFIE, DocumentType.SELFIE_WITH_CHALLENGE -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_selfie_classic_circle
                "classic_shape" -> DrawableIds.ic_selfie_classic_shape
                "classic_square" -> DrawableIds.ic_selfie_classic_square
                "minimal_circle" -> DrawableIds.ic_selfie_minimal_circle
                "minimal_shape" -> DrawableIds.ic_selfie_minimal_shape
                "minimal_square" -> DrawableIds.ic_selfie_minimal_square
                "modern_circle" -> DrawableIds.ic_selfie_modern_circle
                "modern_shape" -> DrawableIds.ic_selfie_modern_shape
                "modern_square" -> DrawableIds.ic_selfie_modern_squared
                "custom" -> DrawableIds.ic_selfie_custom
                else -> null
            }

            // ANY_DOCUMENT reuses the ID card icon family.
            DocumentType.ANY_DOCUMENT, DocumentType.ID_CARD -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_id_card_classic_circle
                "classic_shape" -> DrawableIds.ic_id_card_classic_shape
                "classic_square" -> DrawableIds.ic_id_card_classic_square
                "minimal_circle" -> DrawableIds.ic_id_card_minimal_circle
                "minimal_shape" -> DrawableIds.ic_id_card_minimal_shape
                "minimal_square" -> DrawableIds.ic_id_card_minimal_square
                "modern_circle" -> DrawableIds.ic_id_card_modern_circle
                "modern_shape" -> DrawableIds.ic_id_card_modern_shape
                "modern_square" -> DrawableIds.ic_id_card_modern_squared
                "custom" -> DrawableIds.ic_id_card_custom
                else -> null
            }

            DocumentType.DRIVER_LICENSE -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_driver_license_classic_circle
                "classic_shape" -> DrawableIds.ic_driver_license_classic_shape
                "classic_square" -> DrawableIds.ic_driver_license_classic_square
                "minimal_circle" -> DrawableIds.ic_driver_license_minimal_circle
                "minimal_shape" -> DrawableIds.ic_driver_license_minimal_shape
                "minimal_square" -> DrawableIds.ic_driver_license_minimal_square
                "modern_circle" -> DrawableIds.ic_driver_license_modern_circle
                "modern_shape" -> DrawableIds.ic_driver_license_modern_shape
                "modern_square" -> DrawableIds.ic_driver_license_modern_squared
                "custom" -> DrawableIds.ic_driver_license_custom
                else -> null
            }

            DocumentType.RESIDENCE_PERMIT -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_residence_permit_classic_circle
                "classic_shape" -> DrawableIds.ic_residence_permit_classic_shape
                "classic_square" -> DrawableIds.ic_residence_permit_classic_square
                "minimal_circle" -> DrawableIds.ic_residence_permit_minimal_circle
                "minimal_shape" -> DrawableIds.ic_residence_permit_minimal_shape
                "minimal_square" -> DrawableIds.ic_residence_permit_minimal_square
                "modern_circle" -> DrawableIds.ic_residence_permit_modern_circle
                "modern_shape" -> DrawableIds.ic_residence_permit_modern_shape
                "modern_square" -> DrawableIds.ic_residence_permit_modern_squared
                "custom" -> DrawableIds.ic_residence_permit_custom
                else -> null
            }

            DocumentType.HEALTH_INSURANCE_CARD -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_health_insurance_card_classic_circle
                "classic_shape" -> DrawableIds.ic_health_insurance_card_classic_shape
                "classic_square" -> DrawableIds.ic_health_insurance_card_classic_square
                "minimal_circle" -> DrawableIds.ic_health_insurance_card_minimal_circle
                "minimal_shape" -> DrawableIds.ic_health_insurance_card_minimal_shape
                "minimal_square" -> DrawableIds.ic_health_insurance_card_minimal_square
                "modern_circle" -> DrawableIds.ic_health_insurance_card_modern_circle
                "modern_shape" -> DrawableIds.ic_health_insurance_card_modern_shape
                "modern_square" -> DrawableIds.ic_health_insurance_card_modern_squared
                "custom" -> DrawableIds.ic_health_insurance_card_custom
                else -> null
            }

            DocumentType.PASSPORT -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_passport_classic_circle
                "classic_shape" -> DrawableIds.ic_passport_classic_shape
                "classic_square" -> DrawableIds.ic_passport_classic_square
                "minimal_circle" -> DrawableIds.ic_passport_minimal_circle
                "minimal_shape" -> DrawableIds.ic_passport_minimal_shape
                "minimal_square" -> DrawableIds.ic_passport_minimal_square
                "modern_circle" -> DrawableIds.ic_passport_modern_circle
                "modern_shape" -> DrawableIds.ic_passport_modern_shape
                "modern_square" -> DrawableIds.ic_passport_modern_squared
                "custom" -> DrawableIds.ic_passport_custom
                else -> null
            }

            // This type has its own icon family here, even though its title comes from the stage
            // object rather than a string resource.
            DocumentType.OTHER_TRUSTED_DOCUMENT -> when (themeStyle) {
                "classic_circle" -> DrawableIds.ic_other_trusted_document_classic_circle
                "classic_shape" -> DrawableIds.ic_other_trusted_document_classic_shape
                "classic_square" -> DrawableIds.ic_other_trusted_document_classic_square
                "minimal_circle" -> DrawableIds.ic_other_trusted_document_minimal_circle
                "minimal_shape" -> DrawableIds.ic_other_trusted_document_minimal_shape
                "minimal_square" -> DrawableIds.ic_other_trusted_document_minimal_square
                "modern_circle" -> DrawableIds.ic_other_trusted_document_modern_circle
                "modern_shape" -> DrawableIds.ic_other_trusted_document_modern_shape
                "modern_square" -> DrawableIds.ic_other_trusted_document_modern_squared
                "custom" -> DrawableIds.ic_other_trusted_document_custom
                else -> null
            }

            else -> null
        }?.let {
            // When a branch yields null, this call is skipped and the icon keeps its previous
            // image. That happens for an unmatched key or a document type with no branch.
            icon?.setImageResource(it)
        }
    }

}
