package com.lordabex.onboarding.ui.view.document

import android.graphics.Rect
import android.util.Size
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.data.ClientConfig

/**
 * Stores specific document view configuration
 */
internal class AnyDocumentViewConfig(
  var needsOrientationButtons: Boolean = false,
  var canvasSize: Size = Size(0, 0),
  var documentGuidesDisplayRect: Rect = Rect(0, 0, 0, 0),
  var poweredByStyle: PoweredByStyle = PoweredByStyle.VISIBLE,
  var dismissButton: Boolean = false,
  var clientConfig: ClientConfig = ClientConfig(),
  var allowedTypes: ArrayList<DocumentType> = arrayListOf(),
  var documentStageConfig: DocumentStageConfig = DocumentStageConfig()
)
