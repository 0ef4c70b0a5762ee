package app.bridge

/**
 * The privacy agreement the user accepted, as the Flutter side stores its version
 * ("flutter.privacyVersion", 0 = never accepted). The current version is 2, the number
 * BCApplication answers to "currentPrivacyVersion".
 */
object PrivacyGate {
    private const val CURRENT_VERSION = 2L

    private fun acceptedVersion(): Long = PrefsStore.getLong("flutter.privacyVersion")

    fun needsPrivacyDialog(): Boolean = acceptedVersion() == 0L

    fun isPrivacyAgreementOutdated(): Boolean = acceptedVersion() in 1 until CURRENT_VERSION
}
