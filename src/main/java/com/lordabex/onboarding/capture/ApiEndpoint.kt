/*
 * Pairs each API operation with the lowercase snake_case string held in endpoint.
 */
package com.lordabex.onboarding.capture

enum class ApiEndpoint(val endpoint: String) {
    GET_USER_STATUS("get_user_status"),
    ADD_SELFIE("add_selfie"),
    GET_SUPPORTED_DOCS("get_supported_docs"),
    CREATE_DOC("create_doc"),
    ADD_DOC("add_doc"),
    ADD_DOC_NFC("add_doc_nfc"),
    ADD_OTD("add_otd"),
    AUTHENTICATE("authenticate")
}
