package com.stripe.android.stripe3ds2.init

/**
 * A class that performs security checks against the device, and returns warnings for each of the
 * checks that "fail".
 */
internal interface SecurityChecker {

    /**
     * @return all [Warning]s, if any
     */
    public fun getWarnings(): List<Warning>

    class Default constructor(
        private val securityChecks: List<SecurityCheck> = DEFAULT_CHECKS
    ) : SecurityChecker {

        // A check contributes its warning when check() returns true. Warnings follow
        // securityChecks order, and an empty list gives none.
        override fun getWarnings(): List<Warning> =
            securityChecks.filter { it.check() }.map { it.warning }

        private companion object {
            /**
             * Used when no checks are passed in; all five run on every getWarnings call.
             */
            val DEFAULT_CHECKS = listOf(
                SecurityCheck.RootedCheck(),
                SecurityCheck.Tampered(),
                SecurityCheck.Emulator(),
                SecurityCheck.DebuggerAttached(),
                SecurityCheck.UnsupportedOS()
            )
        }
    }
}
