/*
 * Builds one card row for an onboarding stage: it shows the stage title, a stage icon, a status
 * image, and a background behind the icon. The constructor inflates the row layout and keeps its
 * four child views in nullable fields, and each public setter then fills one part from an
 * OnboardingStage or its TypeStage. Two integers, the icons theme and the icons style, are read
 * from styled attributes on each call and decide which drawables are used. The shown code enforces
 * no call order, but setTextAppearance applies the stage color after the style, so the color set
 * there wins over any color the style sets.
 */
package com.lordabex.onboarding.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.R
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.stages.addothertrusteddocument.AddOtherTrustedDocumentStage
import com.lordabex.onboarding.utils.FontType
import com.lordabex.onboarding.utils.FontUtil

/**
 * Every setter reaches its views through the fields below, so a call made before init has run, or
 * on a view whose id is missing from the layout, quietly does nothing, except in
 * setTextAppearance.
 */
class StatusListItem(context: Context) : CardView(context) {

    /**
     * Holds the title text; it is null only if R.id.tv_stage_title is not in the inflated layout.
     */
    var stageTitle: TextView? = null
    var icon: ImageView? = null
    /**
     * Shows the check or arrow image chosen by getHolderImageResource.
     */
    var stageStatus: ImageView? = null
    /**
     * Container whose background is the circle, shape, square or custom drawable.
     */
    var layoutStageIcon: ConstraintLayout? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a non-null root, inflate attaches the layout to this card and returns the card
        // itself, so the lookups below search the card's children.
        val view: View = inflater.inflate(R.layout.status_list_item, this)
        stageTitle = view.findViewById(R.id.tv_stage_title)
        icon = view.findViewById(R.id.iv_stage_icon)
        stageStatus = view.findViewById(R.id.iv_stage_status)
        layoutStageIcon = view.findViewById(R.id.layout_stage_icon)
    }

    /**
     * Sets the title text. Other trusted documents carry their own title, and every other type is
     * mapped to a string resource.
     */
    fun setStageTitle(context: Context, onboardingStage: OnboardingStage) {
        if (onboardingStage.typeStage == TypeStage.OTHER_TRUSTED_DOCUMENT) {
            // The cast throws ClassCastException if a stage reports OTHER_TRUSTED_DOCUMENT but is
            // not an AddOtherTrustedDocumentStage.
            val stage: AddOtherTrustedDocumentStage = onboardingStage as AddOtherTrustedDocumentStage
            stageTitle?.text = stage.title
        } else {
            when (onboardingStage.typeStage) {
                TypeStage.SELFIE -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_selfie)
                }
                TypeStage.SELFIE_WITH_CHALLENGE -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_selfie_with_challenge)
                }
                TypeStage.ANY_DOCUMENT -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_document)
                }
                TypeStage.ID_CARD -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_id_card)
                }
                TypeStage.DRIVER_LICENSE -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_driver_license)
                }
                TypeStage.RESIDENCE_PERMIT -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_residence_permit)
                }
                TypeStage.PASSPORT -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_passport)
                }
                TypeStage.HEALTH_INSURANCE_CARD -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_health_insurance_card)
                }
                else -> {
                    stageTitle?.text = context.resources.getString(R.string.onboarding_stages_selfie)
                }
            }
        }
    }

    /**
     * Picks the stage icon from the type and from a key built out of the icons theme and style. A
     * type with no branch, or a key with no matching entry, leaves the current image in place.
     */
    fun setStageIconDrawable(typeStage: TypeStage) {
        // Theme 3 means custom icons, whatever style is configured.
        val onboardingIconsTheme: Int = getOnboardingIconsTheme()
        var onboardingIconsStyle: Int = getOnboardingIconsStyle()
        if (onboardingIconsTheme == 3) {
            onboardingIconsStyle = 3
        }
        // Builds a key "<theme>_<style>". For example, theme 2 and style 0 give "modern_circle".
        // Style 3 gives "custom" too. Another style outside 0..2 maps to "classic", giving keys
        // like "modern_classic" that no branch below matches, so the icon keeps its image.
        val resource: String = if (onboardingIconsTheme == 3 || onboardingIconsStyle == 3) {
            "custom"
        } else {
            // Theme 3 never reaches this point, so itemTheme is only "classic", "minimal" or
            // "modern". For example, theme 7 and style 2 give "classic_square".
            val itemTheme: String = convertOnboardingIconsThemeIntegerToString(onboardingIconsTheme)
            val itemStyle: String = convertOnboardingIconsStyleIntegerToString(onboardingIconsStyle)
            "${itemTheme}_$itemStyle"
        }
        // The selfie stages share one icon set, and so do ANY_DOCUMENT and ID_CARD.
        when (typeStage) {
            TypeStage.SELFIE, TypeStage.SELFIE_WITH_CHALLENGE -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_face)
                    "classic_circle" -> icon?.setImageResource(R.drawable.selfie_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.selfie_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.selfie_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.selfie_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.selfie_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.selfie_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.selfie_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.selfie_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.selfie_modern_shape)
                }
            }
            // ANY_DOCUMENT uses the ID card images, so a generic document and an ID card look the
            // same.
            TypeStage.ANY_DOCUMENT, TypeStage.ID_CARD -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_id_card)
                    "classic_circle" -> icon?.setImageResource(R.drawable.id_card_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.id_card_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.id_card_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.id_card_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.id_card_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.id_card_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.id_card_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.id_card_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.id_card_modern_shape)
                }
            }
            // Same key-to-drawable table as above, using the driver license images.
            TypeStage.DRIVER_LICENSE -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_driver_license)
                    "classic_circle" -> icon?.setImageResource(R.drawable.driver_license_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.driver_license_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.driver_license_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.driver_license_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.driver_license_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.driver_license_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.driver_license_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.driver_license_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.driver_license_modern_shape)
                }
            }
            // In custom mode the drawable is named onboarding_resident_permit, unlike the
            // residence_permit prefix of the themed ones.
            TypeStage.RESIDENCE_PERMIT -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_resident_permit)
                    "classic_circle" -> icon?.setImageResource(R.drawable.residence_permit_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.residence_permit_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.residence_permit_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.residence_permit_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.residence_permit_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.residence_permit_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.residence_permit_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.residence_permit_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.residence_permit_modern_shape)
                }
            }
            // Passport images, same key table.
            TypeStage.PASSPORT -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_passport)
                    "classic_circle" -> icon?.setImageResource(R.drawable.passport_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.passport_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.passport_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.passport_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.passport_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.passport_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.passport_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.passport_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.passport_modern_shape)
                }
            }
            // Health insurance card images, same key table.
            TypeStage.HEALTH_INSURANCE_CARD -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_health_insurance_card)
                    "classic_circle" -> icon?.setImageResource(R.drawable.health_insurance_card_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.health_insurance_card_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.health_insurance_card_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.health_insurance_card_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.health_insurance_card_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.health_insurance_card_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.health_insurance_card_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.health_insurance_card_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.health_insurance_card_modern_shape)
                }
            }
            // Other trusted documents; the custom drawable uses the other_trusted_docs name.
            TypeStage.OTHER_TRUSTED_DOCUMENT -> {
                when (resource) {
                    "custom" -> icon?.setImageResource(R.drawable.onboarding_other_trusted_docs)
                    "classic_circle" -> icon?.setImageResource(R.drawable.other_trusted_docs_classic_circle)
                    "classic_square" -> icon?.setImageResource(R.drawable.other_trusted_docs_classic_square)
                    "minimal_circle" -> icon?.setImageResource(R.drawable.other_trusted_docs_minimal_circle)
                    "minimal_square" -> icon?.setImageResource(R.drawable.other_trusted_docs_minimal_square)
                    "modern_circle" -> icon?.setImageResource(R.drawable.other_trusted_docs_modern_circle)
                    "modern_square" -> icon?.setImageResource(R.drawable.other_trusted_docs_modern_square)
                    "classic_shape" -> icon?.setImageResource(R.drawable.other_trusted_docs_classic_shape)
                    "minimal_shape" -> icon?.setImageResource(R.drawable.other_trusted_docs_minimal_shape)
                    "modern_shape" -> icon?.setImageResource(R.drawable.other_trusted_docs_modern_shape)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Sets both the status image and the icon background for one stage. The background depends
     * only on the style, not the theme. For example, theme 3 with style 0 gives the custom icon
     * image from setStageIconDrawable but the circle background here.
     */
    fun setStageIconBackgroundDrawable(forceStagesOrder: Boolean, currentStage: OnboardingStage) {
        val icon: Int = getStageIconBackgroundDrawable(forceStagesOrder, getOnboardingIconsStyle(), currentStage)
        stageStatus?.setImageResource(getHolderImageResource(currentStage))
        layoutStageIcon?.background = context.getDrawable(icon)
    }

    /**
     * A completed stage shows the check and every other stage shows the arrow, whether or not it
     * is active.
     */
    private fun getHolderImageResource(currentStage: OnboardingStage): Int {
        return if (currentStage.isCompleted) R.drawable.onboarding_check
        else R.drawable.onboarding_arrow
    }

    /**
     * Selects the icon background. A stage counts as locked only when the order is forced and the
     * stage is neither active nor completed. For example, forced order, not active, not completed
     * and style 2 give the disabled square. The same stage marked completed gives the enabled
     * square.
     */
    private fun getStageIconBackgroundDrawable(
        forceStagesOrder: Boolean,
        onboardingIconsStyle: Int,
        currentStage: OnboardingStage
    ): Int {
        return when (onboardingIconsStyle) {
            0 -> {
                // Circle
                if (forceStagesOrder && !currentStage.isActive && !currentStage.isCompleted) R.drawable.onboarding_circle_icon_disabled
                else R.drawable.onboarding_circle_icon_enabled
            }
            1 -> {
                // Shape
                if (forceStagesOrder && !currentStage.isActive && !currentStage.isCompleted) R.drawable.onboarding_shape_icon_disabled
                else R.drawable.onboarding_shape_icon_enabled
            }
            2 -> {
                // Square
                if (forceStagesOrder && !currentStage.isActive && !currentStage.isCompleted) R.drawable.onboarding_square_icon_disabled
                else R.drawable.onboarding_square_icon_enabled
            }
            // The custom style has a single shape with no disabled variant, so locked stages look
            // the same as unlocked ones.
            3 -> R.drawable.onboarding_custom_icon_shape
            else -> R.drawable.onboarding_circle_icon_enabled
        }
    }

    /**
     * The first two branches both give the secondary color, so in effect any stage that is not
     * completed is secondary under forced order, including the active one. For example, forced
     * order, active, not completed falls to the second branch and gives onboardingSecondary.
     * Completed stages, or any stage without forced order, give onboardingPrimary.
     */
    private fun getTextColor(currentStage: OnboardingStage, forceStagesOrder: Boolean): Int {
        return if (forceStagesOrder && !currentStage.isActive && !currentStage.isCompleted) R.color.onboardingSecondary
        else if (forceStagesOrder && !currentStage.isCompleted) R.color.onboardingSecondary
        else R.color.onboardingPrimary
    }

    @SuppressLint("ResourceType")
    private fun getOnboardingIconsStyle(): Int {
        // Reads iconsStyle from the onboardingIconsStyle style as a string and parses it. For
        // example, "2" gives 2, which is square elsewhere in this class.
        return try {
            val attrs = intArrayOf(R.attr.iconsStyle)
            val ta: TypedArray = context.obtainStyledAttributes(R.style.onboardingIconsStyle, attrs)
            // A missing attribute gives null and so 0. A value that is not a number throws
            // NumberFormatException, which the catch below turns into 0.
            return ta.getString(0)?.toInt() ?: 0
        } catch (e: Exception) {
            // If custom style can't be applied, default behaviour is used
            0
        }
    }

    @SuppressLint("ResourceType")
    private fun getOnboardingIconsTheme(): Int {
        // Works the same way as getOnboardingIconsStyle but reads iconsTheme. A value of 3
        // switches setStageIconDrawable to the custom images.
        return try {
            val attrs = intArrayOf(R.attr.iconsTheme)
            val ta: TypedArray = context.obtainStyledAttributes(R.style.onboardingIconsTheme, attrs)
            // An unset or unreadable theme gives 0, which maps to "classic".
            return ta.getString(0)?.toInt() ?: 0
        } catch (e: Exception) {
            // If custom style can't be applied, default behaviour is used
            0
        }
    }

    /**
     * Applies a text appearance style to the title, then forces bold and the color for the stage's
     * state. The color comes last so that any color defined in resId does not stay.
     */
    fun setTextAppearance(context: Context?, resId: Int, currentStage: OnboardingStage, forceStagesOrder: Boolean) {
        // The context-taking overload is the older form; from API 23 TextView takes the style id
        // alone.
        if (Build.VERSION.SDK_INT < 23) {
            stageTitle?.setTextAppearance(context, resId)
        }
        else {
            stageTitle?.setTextAppearance(resId)
        }
        // Unlike the other setters, this throws NullPointerException if the title view was not
        // found.
        FontUtil.setFontAppearance(stageTitle!!, FontType.BOLD)
        setTextColor(getTextColor(currentStage, forceStagesOrder))
    }

    /**
     * Resolves the color resource to a color int before applying it. Context.getColor exists only
     * from API 23, so older devices go through ContextCompat.
     */
    private fun setTextColor(colorResource: Int) {
        if (Build.VERSION.SDK_INT >= 23) {
            stageTitle?.setTextColor(context.getColor(colorResource))
        }
        else {
            stageTitle?.setTextColor(ContextCompat.getColor(context, colorResource))
        }
    }

    /**
     * Maps the style number to the last part of the icon key. Style 3 is handled before this is
     * called, and any other number gives "classic", which matches no icon entry.
     */
    private fun convertOnboardingIconsStyleIntegerToString(onboardingIconsStyle: Int): String {
        return when (onboardingIconsStyle) {
            0 -> "circle"
            1 -> "shape"
            2 -> "square"
            else -> "classic"
        }
    }

    /**
     * Maps the theme number to the first part of the icon key. Within this class the 3 branch is
     * never reached, because setStageIconDrawable handles theme 3 before calling this.
     */
    private fun convertOnboardingIconsThemeIntegerToString(onboardingIconsTheme: Int): String {
        return when (onboardingIconsTheme) {
            1 -> "minimal"
            2 -> "modern"
            3 -> "custom"
            else -> "classic"
        }
    }
}
