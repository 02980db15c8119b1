/*
 * Lists the command names, each enum constant carrying its matching snake_case string in the
 * string property.
 */
package com.lordabex.onboarding.di

enum class CommandType(val string : String) {
    GET_USER_STATUS("get_user_status"),
    ADD_SELFIE("add_selfie"),
    GET_SUPPORTED_DOCS("get_supported_docs"),
    CREATE_DOC("create_doc"),
    ADD_DOC("add_doc"),
    ADD_DOC_NFC("add_doc_nfc"),
    ADD_OTD("add_otd"),
    AUTHENTICATE("authenticate");
}
