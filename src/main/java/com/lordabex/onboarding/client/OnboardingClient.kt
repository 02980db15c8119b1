/*
 * Wraps a Retrofit service so that every public method except getInstance sends one onboarding
 * request: status, selfie or authentication video, document images, a PDF, or a configuration
 * lookup. Each request carries a bearer header built from userToken and a correlation id from
 * CorrelationIdHelper, and most also carry a user agent from DeviceInfo. Upload methods first
 * build a multipart body with createMultipartPart. The Retrofit Call then goes to the private
 * enqueue extension, which hands results to the caller's lambda as a Response. The client is
 * Parcelable: its four constructor strings are written and read back in the same order.
 */
package com.lordabex.onboarding.client

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.utils.CorrelationIdHelper
import com.lordabex.onboarding.utils.DeviceInfo
import com.lordabex.onboarding.utils.rectToHashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * url goes to Retrofit's baseUrl in init, so a value Retrofit rejects makes construction itself
 * throw.
 */
class OnboardingClient(
    private val url: String,
    val userToken: String,
    val sdkName: String? = "onboarding-android",
    val sdkVersion: String? = "v2.0.7"
) : Parcelable {

    /**
     * Assigned once in init and shared by every request method, so all requests use the same
     * OkHttpClient and base URL.
     */
    private var service: OnboardingService

    init {
        // The service itself works with plain string bodies; getInstance() offers a Gson-based alternative
        val client: OkHttpClient = OkHttpClient.Builder()
            .build()

        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        service = retrofit.create(OnboardingService::class.java)
    }

    /**
     * Reads the strings in the order writeToParcel wrote them. The !! makes restoring throw if url
     * or userToken was null. A null sdkName or sdkVersion is passed through as null, replacing the
     * defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Builds a fresh OkHttpClient and a Gson-converting Retrofit on every call, separate from the
     * service set up in init.
     */
    fun getInstance(): Retrofit {
        val client: OkHttpClient = OkHttpClient.Builder()
            .build()

        return Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getStatus(callback: (Response) -> Unit) {
        service.getStatusWithCallback(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId()
        ).enqueue(callback)
    }

    /**
     * Uses createMultipartPart's defaults, so the bytes are sent as a video/mp4 part named
     * "video".
     */
    fun addSelfie(videoData: ByteArray, callback: (Response) -> Unit) {
        val multiPartJpegBody = createMultipartPart(videoData)
        service.addSelfie(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            videoFileToUpload = multiPartJpegBody
        ).enqueue(callback)
    }

    /**
     * start is sent as the first image's sequence number, duration as the last image's and
     * challenge as the best image's.
     */
    fun addSelfie(
        videoData: ByteArray,
        start: Int,
        duration: Int,
        challenge: Int,
        callback: (Response) -> Unit
    ) {
        val multiPartJpegBody = createMultipartPart(videoData)
        service.addSelfie(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            videoFileToUpload = multiPartJpegBody,
            sequence_number_first_image = start,
            sequence_number_last_image = duration,
            sequence_number_best_image = challenge
        ).enqueue(callback)

    }

    /**
     * Only imageData, documentSide, documentId and callback are required. With the defaults an
     * empty version, empty fields, manual=false and an empty Rect are sent.
     */
    fun addDocument(
        imageData: ByteArray,
        documentSide: DocumentSide,
        documentId: String,
        documentVersion: String = "",
        manual: Boolean = false,
        fields: String = "",
        boundingBox: Rect = Rect(),
        callback: (Response) -> Unit
    ) {
        val multiPartJpegBody =
            createMultipartPart(imageData, "image/jpeg", "image", "image")

        val rectToHashMap: HashMap<String, Int> = boundingBox.rectToHashMap()
        service.addDocument(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            imageToUpload = multiPartJpegBody,
            documentId = documentId,
            documentSide = documentSide.description(),
            documentVersion = documentVersion,
            isManual = manual,
            predefinedFields = fields,
            boundingBox = JSONObject(rectToHashMap.toString()).toString()
        ).enqueue(callback)
    }

    /**
     * Unlike most requests here, this one and clearDocument send no user agent header.
     */
    fun documentProperties(
        type: DocumentType,
        issuingCountry: String,
        callback: (Response) -> Unit
    ) {
        service.documentProperties(
            bearer = "Bearer $userToken",
            correlationId = CorrelationIdHelper.getCorrelationId(),
            documentType = type.description(),
            documentIssuingCountry = issuingCountry
        ).enqueue(callback)
    }

    fun clearDocument(documentId: String, documentSide: DocumentSide, callback: (Response) -> Unit) {
        service.clearDocument(
            bearer = "Bearer $userToken",
            correlationId = CorrelationIdHelper.getCorrelationId(),
            documentId = documentId,
            documentSide = documentSide.description()
        ).enqueue(callback)
    }

    fun createDocument(
        documentConfig: DocumentConfig,
        callback: (Response) -> Unit
    ) {

        // "SELECT" marks a country still to be chosen, so the chosen selectedIssuingCountry is
        // sent instead. For example, issuingCountry "SELECT" with selectedIssuingCountry "ES"
        // sends "ES", while issuingCountry "FR" sends "FR".
        val documentIssuingCountryToSend =
            if (documentConfig.issuingCountry == "SELECT")
                documentConfig.selectedIssuingCountry
            else
                documentConfig.issuingCountry

        service.createDocument(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            documentType = documentConfig.type.description(),
            documentIssuingCountry = documentIssuingCountryToSend
        ).enqueue(callback)
    }

    fun getDocumentChallenge(
        callback: (Response) -> Unit
    ) {
        service.getDocumentChallenge(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId()
        ).enqueue(callback)
    }

    /**
     * The default hierarchy "document" is sent when the caller doesn't give one.
     */
    fun supportedDocuments(
        hierarchy: String = "document",
        callback: (Response) -> Unit
    ) {
        service.documentsSupported(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            hierarchy = hierarchy
        ).enqueue(callback)
    }

    fun addOtherTrustedDocument(
        pdfData: ByteArray,
        category: String?,
        callback: (Response) -> Unit
    ) {
        // Same multipart builder as the images, but typed application/pdf with part name and
        // filename "pdf".
        val multiPartPdfBody =
            createMultipartPart(pdfData, "application/pdf", "pdf", "pdf")

        service.addOtherTrustedDocument(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            pdfFile = multiPartPdfBody,
            category = category
        ).enqueue(callback)
    }

    fun authenticate(
        videoData: ByteArray,
        callback: (Response) -> Unit
    ) {
        val multiPartJpegBody = createMultipartPart(videoData)
        service.authenticate(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            videoFileToUpload = multiPartJpegBody
        ).enqueue(callback)
    }

    fun identifyDocument(
        imageData: ByteArray,
        documentSide: DocumentSide,
        allowedTypes: List<DocumentType>,
        issuingCountry: String,
        callback: (Response) -> Unit
    ) {
        val image = createMultipartPart(imageData, "image/jpeg", "image", "image")
        // map is used only for its side effect of add. The result lists each type's description in
        // input order, and an empty allowedTypes gives an empty list.
        val allowedTypeDescriptions: List<String> = mutableListOf<String>().apply {
            allowedTypes.map { add(it.description()) }

        }
        // The issuingCountry argument is sent in the scanTicket field.
        service.identifyDocument(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            rawImage = image,
            side = documentSide.description(),
            scanTicket = issuingCountry,
            documentTypes = allowedTypeDescriptions
        ).enqueue(callback)
    }

    fun getClientConfig(callback: (Response) -> Unit) {
        service.getClientConfig(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId()
        ).enqueue(callback)
    }

    fun getDocumentNfcCode(documentId: String, callback: (Response) -> Unit) {
        service.getDocumentNfcCode(
            bearer = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            correlationId = CorrelationIdHelper.getCorrelationId(),
            documentId = documentId
        ).enqueue(callback)
    }

    /**
     * Turns raw bytes into a form-data part. Offset 0 and data.size cover the whole array. If
     * contentType cannot be parsed, toMediaTypeOrNull yields null and the part has no media type.
     */
    private fun createMultipartPart(
        data: ByteArray,
        contentType: String = "video/mp4",
        body: String = "video",
        filename: String = "video"
    ): MultipartBody.Part {
        val requestBody =
            data.toRequestBody(contentType.toMediaTypeOrNull(), 0, data.size)
        return MultipartBody.Part.createFormData(
            body,
            filename,
            requestBody
        )
    }

    /**
     * The write order must match the reads in constructor(parcel), or the fields are restored into
     * the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(userToken)
        parcel.writeString(sdkName)
        parcel.writeString(sdkVersion)
    }

    /**
     * Its lambda parameter differs from Retrofit's Callback parameter, so calls in this class that
     * pass a lambda resolve here. The lambda is then wrapped in EnqueueCallback before the request
     * is queued asynchronously.
     */
    private inline fun <reified T> Call<T>.enqueue(noinline result: (Response) -> Unit) {
        this.enqueue(EnqueueCallback(result))
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through the static CREATOR field, which a companion
     * object with that name provides.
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
     * Sealed, so a when over the result passed to each callback can be exhaustive over Success and
     * Failure without an else branch.
     */
    sealed class Response {
        data class Success(val message: OnboardingResponse) : Response()
        data class Failure(val error: OnboardingError) : Response()
    }
}
