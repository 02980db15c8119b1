/*
 * Defines a closed set of onboarding failures, each a data class holding an HTTP-style status code
 * and a message, with defaults so one can be built with no arguments. Every variant implements
 * Parcelable by hand in the same way: the int status is written first and the message second, and
 * its CREATOR reads them back in that same order. The sealed parent has no creator of its own, so
 * the concrete class must be known when reading an error back; writeParcelable in FailureResult
 * supplies this by recording the class.
 */
package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

/**
 * Being sealed, every subtype is declared in this file, so a when over OnboardingError can be
 * exhaustive without an else branch.
 */
sealed class OnboardingError: Parcelable {
	/**
	 * Status code and message both take part in the generated equals and hashCode, so two errors
	 * with the same values compare equal; the default status is 400.
	 */
	data class InvalidUserTokenError(
		val statusCode: Int = 400,
		val message:String = "Invalid User Token"
	): OnboardingError() {

		/**
		 * This field order is the parcel format: status int, then message string; changing it
		 * without changing createFromParcel would misread every parcelled error of this type.
		 */
		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		/**
		 * Zero means the parcel holds no file descriptors, which fits since only an int and a
		 * string are written.
		 */
		override fun describeContents(): Int {
			return 0
		}

		/**
		 * Named CREATOR so the companion compiles to the static CREATOR field that Android looks
		 * up by reflection when unparcelling this class.
		 */
		companion object CREATOR : Parcelable.Creator<InvalidUserTokenError> {
			override fun createFromParcel(parcel: Parcel): InvalidUserTokenError {
				// Reads in write order; the non-null assertion throws a NullPointerException if
				// the message slot holds a null string, for instance when the parcel is positioned
				// wrongly.
				return InvalidUserTokenError(parcel.readInt(), parcel.readString()!!)
			}

			/**
			 * Allocates the typed array Parcel needs when reading arrays of this class; every slot
			 * starts null.
			 */
			override fun newArray(size: Int): Array<InvalidUserTokenError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * The default message reports a configuration whose categories repeat; the status defaults to
	 * 400 like most variants.
	 */
	data class InvalidOTDConfiguration(
		val statusCode: Int = 400,
		val message:String = "Please, check the OTD configuration: categories must be unique."
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<InvalidOTDConfiguration> {
			override fun createFromParcel(parcel: Parcel): InvalidOTDConfiguration {
				// Same int-then-string order as writeToParcel just above.
				return InvalidOTDConfiguration(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<InvalidOTDConfiguration?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Defaults to status 400 with a generic client message; callers may pass any code.
	 */
	data class ClientError(
		val statusCode: Int = 400,
		val message:String = "Client error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<ClientError> {
			override fun createFromParcel(parcel: Parcel): ClientError {
				return ClientError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<ClientError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Same fields and parcel format as the other variants; only the default message differs.
	 */
	data class DataAlreadyExistsError(
		val statusCode: Int = 400,
		val message:String = "DataAlreadyExists error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<DataAlreadyExistsError> {
			override fun createFromParcel(parcel: Parcel): DataAlreadyExistsError {
				return DataAlreadyExistsError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<DataAlreadyExistsError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * With no argument the status is 400, so the variant type, not the code, is what identifies a
	 * server failure.
	 */
	data class ServerError(
		val statusCode: Int = 400,
		val message:String = "Server error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<ServerError> {
			override fun createFromParcel(parcel: Parcel): ServerError {
				return ServerError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<ServerError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Parcelled like the other variants, status first and message second.
	 */
	data class InvalidIssuingCountryError(
		val statusCode: Int = 400,
		val message:String = "Invalid issuing country error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<InvalidIssuingCountryError> {
			override fun createFromParcel(parcel: Parcel): InvalidIssuingCountryError {
				return InvalidIssuingCountryError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<InvalidIssuingCountryError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Defaults to 400 with a connection message; the status is stored as given and not checked.
	 */
	data class ConnectionError(
		val statusCode: Int = 400,
		val message:String = "Connection error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<ConnectionError> {
			override fun createFromParcel(parcel: Parcel): ConnectionError {
				return ConnectionError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<ConnectionError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Generic variant with a 400 default status, parcelled the same way as the others.
	 */
	data class UnknownError(
		val statusCode: Int = 400,
		val message:String = "Unknown error"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<UnknownError> {
			override fun createFromParcel(parcel: Parcel): UnknownError {
				return UnknownError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<UnknownError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Another 400-default variant; equality compares status and message, not just the type.
	 */
	data class InsufficientFacesError(
		val statusCode: Int = 400,
		val message:String = "Insufficient faces"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<InsufficientFacesError> {
			override fun createFromParcel(parcel: Parcel): InsufficientFacesError {
				return InsufficientFacesError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<InsufficientFacesError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Defaults to 422 rather than 400, one of two variants with that default; its parcel format is
	 * unchanged.
	 */
	data class SelfieLimitReachedError(
		val statusCode: Int = 422,
		val message:String = "Selfie limit reached"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<SelfieLimitReachedError> {
			override fun createFromParcel(parcel: Parcel): SelfieLimitReachedError {
				return SelfieLimitReachedError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<SelfieLimitReachedError?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Also defaults to 422; a parcel round trip keeps whichever code was set, since the code
	 * itself is written, not the default.
	 */
	data class DocumentLimitReachedError(
		val statusCode: Int = 422,
		val message:String = "Document limit reached"
	): OnboardingError() {

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeInt(statusCode)
			parcel.writeString(message)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<DocumentLimitReachedError> {
			override fun createFromParcel(parcel: Parcel): DocumentLimitReachedError {
				// Rebuilt from the parcel, so the stored status and message replace the
				// constructor defaults.
				return DocumentLimitReachedError(parcel.readInt(), parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<DocumentLimitReachedError?> {
				return arrayOfNulls(size)
			}
		}
	}
}
