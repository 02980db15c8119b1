/*
 * Enumerates the document capture stages, from IDENTIFY through FINISHED.
 */
package com.lordabex.onboarding.ui.view.document

enum class CaptureState {
  IDENTIFY,
  PAUSE,
  ADD_FRONT,
  ADD_FRONT_MANUAL,
  ADD_BACK,
  ADD_BACK_MANUAL,
  ANIMATION_TO_BACK,
  ANIMATION_TO_MANUAL_BACK,
  FINISHED
}
