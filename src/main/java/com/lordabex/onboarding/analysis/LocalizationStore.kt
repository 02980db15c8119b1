/*
 * Turns document and country codes into user-facing text. Side and stage labels come from string
 * resources, and country codes become flag emoji or localized country names. Codes of up to three
 * letters go through CountryCode.getByCode to get the alpha-2 region, and longer ones use their
 * first two letters. getCountryName may also rewrite the name through a JSON map, which has an
 * effect only after setCorrespondences has been called.
 */
package com.lordabex.onboarding.analysis

import android.content.Context
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.neovisionaries.i18n.CountryCode
import org.json.JSONObject
import java.util.Locale

class LocalizationStore{
    companion object{

        /**
         * Stays null until setCorrespondences is called, and is shared by every caller because it
         * lives in the companion.
         */
        internal var listOfCorrespondences: JSONObject? = null

        fun getSideLabel(context: Context, documentSide: DocumentSide, documentType: DocumentType): String{
            // Passports get their own front label, and sides other than FRONT and BACK give "".
            return when(documentSide){
                DocumentSide.FRONT -> {
                    if(documentType == DocumentType.PASSPORT){
                        context.getString(StringIds.onboarding_sides_front_passport)
                    }
                    else{
                        context.getString(StringIds.onboarding_sides_front)
                    }
                }

                DocumentSide.BACK -> context.getString(StringIds.onboarding_sides_back)
                else -> ""
            }
        }

        internal fun getStageLabel(context: Context, documentType: DocumentType): String{
            // The when has no else, so a new DocumentType will not compile until it gets a branch
            // here.
            return when(documentType){
                DocumentType.IDCARD -> context.getString(StringIds.onboarding_stages_id_card)
                DocumentType.DRIVERLICENSE -> context.getString(StringIds.onboarding_stages_driver_license)
                DocumentType.PASSPORT -> context.getString(StringIds.onboarding_stages_passport)
                DocumentType.RESIDENCEPERMIT -> context.getString(StringIds.onboarding_stages_residence_permit)
                DocumentType.HEALTHINSURANCECARD -> context.getString(StringIds.onboarding_stages_health_insurance_card)
                DocumentType.DOCUMENT -> context.getString(StringIds.onboarding_stages_document)
            }
        }

        internal fun setCorrespondences(listOfCorrespondencesJSONObject: JSONObject){
            listOfCorrespondences = listOfCorrespondencesJSONObject
        }

        fun getCountryFlag(country: String): String{
            var flagParsed: String = when {
                // The exact code "OTH" gives "", which falls through to the fallback symbol below.
                country == "OTH" -> ""
                // Longer codes keep their first two letters, so "fr-ca" becomes "FR".
                country.length > 3 -> country.substring(0, 2).uppercase(Locale.ROOT)
                else -> CountryCode.getByCode(country.uppercase(Locale.ROOT))?.getAlpha2() ?: ""
            }

            if (flagParsed.isEmpty()) {
                // Code point 0x1F30D is returned whenever no region was found.
                return String(Character.toChars(0x1F30D))
            }

            if (flagParsed.length == 2){
                val upperCode = flagParsed.uppercase(Locale.ROOT)
                // Calculate flag emoji code points
                val firstCode: Int = Character.codePointAt(upperCode, 0) - 'A'.toInt() + 0x1F1E6
                val secondCode: Int = Character.codePointAt(upperCode, 1) - 'A'.toInt() + 0x1F1E6

                // If the input is a valid ISO 3166-1 alpha-2 code, build the flag emoji, otherwise return the code as is
                flagParsed = if (upperCode[0].isLetter() && upperCode[1].isLetter()) {
                    String(Character.toChars(firstCode)) + String(Character.toChars(secondCode))
                } else {
                    flagParsed
                }
            }

            return flagParsed
        }

        fun getCountryName(countryCode: String, context: Context): String{
            var countryName = ""

            // Unlike getCountryFlag, this compares "OTH" ignoring case.
            if(countryCode.uppercase(Locale.ROOT) == "OTH"){
                countryName = context.getString(StringIds.onboarding_country_selector_other)
            }
            else{
                // Codes other than three letters use their first two letters as the region, so
                // "es-xx" becomes ES.
                if(countryCode.length != 3){
                    val country = countryCode.substring(0, 2).uppercase(Locale.ROOT)
                    val locale = Locale.getDefault()

                    // The region name is localized to the device's default locale.
                    countryName = Locale.Builder().setRegion(country).build().getDisplayCountry(locale)

                    listOfCorrespondences?.let {

                        // Skipped if the key is missing or not a string once correspondences are
                        // set.
                        val countryLabelCode = it.opt(countryCode) as? String ?: return@let
                        // The text before " -" in the mapped label is replaced by the localized
                        // name, so a label "X - note" for a country shown as "Spain" becomes
                        // "Spain - note". Without " -" the whole label is replaced. The lookup
                        // uses countryCode as passed, without uppercasing it.
                        val chars = countryLabelCode.substringBefore(" -")
                        countryName = countryLabelCode.replace(chars, countryName)
                    }
                } else{
                    // An unknown three-letter code yields an empty region and so an empty name.
                    val country = CountryCode.getByCode(countryCode.uppercase(Locale.ROOT))?.getAlpha2() ?: ""
                    val locale = Locale.getDefault()

                    countryName = Locale.Builder().setRegion(country).build().getDisplayCountry(locale)
                }
            }

            return countryName
        }
    }
}
