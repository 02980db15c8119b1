/*
 * Lists the publisher kinds; alice is the only one.
 */
package com.lordabex.onboarding.uncaugthexception

internal enum class EventPublisherType {alice}
