/*
 * Signals a Stripe API failure as a StripeException; the message defaults to the StripeError's,
 * and the internal constructor wraps a throwable.
 */
package com.stripe.android.exception

import com.stripe.android.StripeError

class APIException (
    stripeError: StripeError? = null,
    requestId: String? = null,
    statusCode: Int = 0,
    message: String? = stripeError?.message,
    cause: Throwable? = null
) : StripeException(stripeError, requestId, statusCode, cause, message) {

  internal constructor (
      throwable: Throwable
  ) : this(message = throwable.message, cause = throwable)
}
