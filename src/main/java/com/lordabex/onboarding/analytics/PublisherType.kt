/*
 * Selects which publisher the factory builds: fake logs events, alice posts them over HTTP.
 */
package com.lordabex.onboarding.analytics

enum class PublisherType {
    fake,
    alice
}
