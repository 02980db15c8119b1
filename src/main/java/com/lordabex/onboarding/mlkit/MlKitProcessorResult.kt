/*
 * Marker interface with no members for results passed to processor callbacks.
 */
package com.lordabex.onboarding.mlkit

interface MlKitProcessorResult
