package com.lordabex.onboarding.activities.otd

/**
 * Request codes for activity results; they must stay distinct so each result can be told apart.
 */
const val PICK_PDF_FILE = 2
const val PICK_PDF_VIEW_ACTIVITY = 3
