package com.lordabex.onboarding.network

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.analysis.DeviceInfo
import com.lordabex.onboarding.analysis.SessionIdHolder
import com.lordabex.onboarding.analysis.rectToMap
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Wraps every call the SDK makes, sending the user token as a Bearer header and the session id
 * from SessionIdHolder. It is Parcelable so it can be passed between screens, but only the four
 * constructor values travel; the service is rebuilt on the receiving side.
 */
internal class OnboardingClient constructor(
    private val url: String,
    val userToken: String,
    val sdkName: String? = "onboarding-android",
    val sdkVersion: String? = "v2.0.7"
): Parcelable {

    /**
     * Field order must match writeToParcel exactly. The first two reads are forced non-null, so a
     * parcel written with a null url or token would throw here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Write order is url, token, name, version; changing it breaks the Parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(userToken)
        parcel.writeString(sdkName)
        parcel.writeString(sdkVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the scalars converter is registered, so every call returns the raw body as a String and
     * each callback parses the JSON itself. The base URL must satisfy Retrofit's rules (for
     * example a trailing slash), or build() throws during construction.
     */
    private var service: OnboardingService = Retrofit.Builder().client(OkHttpClient.Builder().build())
        .baseUrl(url)
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(OnboardingService::class.java)

    /**
     * The companion must stay named CREATOR, because Android looks the creator up by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<OnboardingClient> {
        override fun createFromParcel(parcel: Parcel): OnboardingClient {
            return OnboardingClient(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingClient?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Defaults describe a selfie video, so the three video uploads only pass the bytes. The whole
     * array is held in memory as the request body.
     */
    private fun createPart(
        data: ByteArray,
        type: String = "video/mp4",
        key: String = "video",
        filename: String = "video"
    ): MultipartBody.Part {
        val requestFile = RequestBody.create(type.toMediaTypeOrNull(), data)
        return MultipartBody.Part.createFormData(key, filename, requestFile)
    }

    fun uploadDocument(imageData: ByteArray,
                       documentSide: DocumentSide,
                       documentId: String,
                       documentVersion: String = "",
                       replace: Boolean = false,
                       fields: String = "",
                       boundingBox: Rect = Rect(),
                       callback: (Result) -> Unit){

        // Create Parts
        val part = createPart(
            data = imageData,
            type = "image/jpeg",
            key =  "image",
            filename = "image"
        )
        // The box is turned into a map and then sent through JSONObject as a string form field. An
        // empty Rect() is still sent, with all zero coordinates.
        val rect = boundingBox.rectToMap()

        service.updateDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            documentImage = part,
            documentId = documentId,
            documentSide = documentSide.value,
            expectedType = documentVersion,
            replace = replace,
            fields = fields,
            boundingBox = JSONObject(rect.toString()).toString()
        ).enqueue(DocumentUploadCallback(callback))
    }
    /**
     * documentId may be null. The call hands the PDF part to the same selfie parameter name as the
     * video uploads.
     */
    fun uploadPdf(
        pdfData: ByteArray,
        documentId: String?,
        callback: (Result) -> Unit
    ){
        // Create Parts
        val part = createPart(
            data = pdfData,
            type = "application/pdf",
            key = "pdf",
            filename = "pdf"
        )
        service.uploadOtherTrustedDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part,
            documentId = documentId
        ).enqueue(PdfUploadCallback(callback))
    }
    /**
     * start, end and size are passed through unchecked as the range numbers of the uploaded clip.
     */
    fun uploadVideoRange(videoData: ByteArray, start: Int, end: Int, size: Int, callback: (Result) -> Unit){
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.uploadSelfieRange(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part,
            numberToStart = start,
            numberToEnd = end,
            numberOfImages = size
        ).enqueue(VideoRangeUploadCallback(callback))
    }

    fun uploadVideo(videoData: ByteArray, callback: (Result) -> Unit){
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.uploadSelfie(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part
        ).enqueue(VideoUploadCallback(callback))
    }

    fun uploadVideoStream(videoData: ByteArray, callback: (Result) -> Unit) {
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.authenticateUser(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            video = part
        ).enqueue(VideoStreamUploadCallback(callback))
    }


    fun fetchDocument(
        documentId: String,
        documentSide: DocumentSide,
        callback: (Result) -> Unit
    ){

        service.clearDocument(
            token = "Bearer $userToken",
            sessionId = SessionIdHolder.sessionId,
            documentId = documentId,
            documentSide = documentSide.value
        ).enqueue(FetchDocumentCallback(callback))
    }

    fun submitDocumentConfig(documentConfig: DocumentSelection, callback: (Result) -> Unit) {
        // "SELECT" marks that the user picked a country by hand, so the chosen value replaces the
        // placeholder.
        val country = if (documentConfig.issuingCountry == "SELECT") {
            documentConfig.selectedIssuingCountry
        } else {
            documentConfig.issuingCountry
        }
        service.uploadDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            documentType = documentConfig.type.key,
            issuingCountry = country
        ).enqueue(ResultCallbackWithToken(callback))
    }

    fun submitIssuingCountry(type: DocumentType, issuingCountry: String, callback: (Result) -> Unit) {
        service.requestDocumentProperties(
            token = "Bearer $userToken",
            sessionId = SessionIdHolder.sessionId,
            documentType = type.key,
            issuingCountry = issuingCountry
        ).enqueue(SimpleResultCallback(callback))
    }

    fun fetchSession(callback: (Result) -> Unit) {
        service.getClientConfig(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(BasicResultCallback(callback))
    }

    fun fetchResult(callback: (Result) -> Unit) {
        service.getDocumentChallenge(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(TokenResponseCallback(callback))
    }

    fun uploadDocumentTypes(
        imageData: ByteArray,
        documentSide: DocumentSide,
        allowedTypes: List<DocumentType>,
        issuingCountry: String,
        callback: (Result) -> Unit
    ) {
        val part = createPart(
            data = imageData,
            type = "image/jpeg",
            key =  "image",
            filename = "image"
        )
        // Collects just the keys of the allowed types; the list returned by map is ignored.
        val types = mutableListOf<String>()
        allowedTypes.map {
            types.add(it.key)
        }
        service.identifyDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            image = part,
            documentSide = documentSide.value,
            issuingCountry = issuingCountry,
            documentTypes = types,
        ).enqueue(PlainResponseCallback(callback))
    }


    fun fetchConfig(callback: (Result) -> Unit) {
        service.getStatus(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(DetailResponseCallback(callback))
    }

    /**
     * Unlike the service above, this builder uses Gson, so interfaces created from it get parsed
     * objects rather than raw strings.
     */
    fun buildRetrofit(): Retrofit {
        return Retrofit.Builder().client(OkHttpClient.Builder().build())
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    }

    fun fetchHierarchy(hierarchy: String = "document", callback: (Result) -> Unit) {
        service.getSupportedDocuments(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.create(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            hierarchy = hierarchy
        ).enqueue(JsonResponseCallback(callback))
    }

    /**
     * Every callback reports through this pair, so callers handle one Success or Failure per
     * request.
     */
    sealed class Result {
        data class Success(val message: OnboardingResponse): Result()
        data class Failure(val error: OnboardingError): Result()
    }

}
