/*
 * Exposes a lifecycle owner's coroutine scope through its lifecycle.
 */
package androidx.lifecycle

public val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.coroutineScope
