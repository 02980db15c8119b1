/*
 * Carries the settings a document view needs: canvas size, guide rectangle, branding style, client
 * config, allowed document types and alert config. Every argument has a default, so callers pass
 * only what differs. enabled and poweredByStyle are fixed once built, while the other properties
 * can be reassigned afterwards.
 */
package com.lordabex.onboarding.ui.view.document

import android.graphics.Rect
import android.util.Size
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.ManualAlertConfig

internal class DocumentViewConfig (
    enabled: Boolean = false,
    canvasSize: Size = Size(0,0),
    documentGuidesDisplayRect: Rect = Rect(0,0,0,0),
    poweredByStyle: PoweredByStyle = PoweredByStyle.VISIBLE,
    showBranding: Boolean = false,
    clientConfig: ClientConfig = ClientConfig(),
    allowedTypes: ArrayList<DocumentType> = arrayListOf(),
    documentStageConfig: ManualAlertConfig = ManualAlertConfig()
) {
    var canvasSize: Size = canvasSize
    var documentGuidesDisplayRect: Rect = documentGuidesDisplayRect
    val poweredByStyle: PoweredByStyle = poweredByStyle
    val enabled: Boolean = enabled
    var showBranding: Boolean = showBranding
    var clientConfig: ClientConfig = clientConfig
    var allowedTypes: ArrayList<DocumentType> = allowedTypes
    var documentStageConfig: ManualAlertConfig = documentStageConfig

}
