/*
 * Holds the outcome of an onboarding call as either a success carrying an OnboardingResponse or a
 * failure carrying an OnboardingError. Success writes the response's fields inline, while failure
 * writes the nested error together with its class name so the right error subtype can be rebuilt.
 */
package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

sealed class OnboardingResult: Parcelable {

	/**
	 * A plain class, not a data class, so two results are equal only when they are the same
	 * instance.
	 */
	class SuccessResult(val response: OnboardingResponse) : OnboardingResult() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			// Writes only the response fields and no class name, which is why createFromParcel
			// reads them straight back through OnboardingResponse.CREATOR.
			response.writeToParcel(parcel, flags)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<SuccessResult> {
			override fun createFromParcel(parcel: Parcel): SuccessResult {
				return SuccessResult(OnboardingResponse.CREATOR.createFromParcel(parcel))
			}

			override fun newArray(size: Int): Array<SuccessResult?> {
				return arrayOfNulls(size)
			}
		}
	}
	class FailureResult(val response: OnboardingError) : OnboardingResult() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			// writeParcelable records the concrete error class before its fields, so
			// readParcelable can pick that subtype's CREATOR.
			parcel.writeParcelable(response, flags)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<FailureResult> {
			override fun createFromParcel(parcel: Parcel): FailureResult {
				// The class loader resolves the recorded error class; the non-null assertion
				// throws if a null was written in its place.
				return FailureResult(parcel.readParcelable<OnboardingError>(FailureResult::class.java.classLoader)!!)
			}

			override fun newArray(size: Int): Array<FailureResult?> {
				return arrayOfNulls(size)
			}
		}
	}
}
