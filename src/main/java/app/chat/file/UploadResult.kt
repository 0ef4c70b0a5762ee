package app.chat.file

/**
 * Pairs an error flag with a description of the outcome.
 */
data class UploadResult(val hasError: Boolean, val description: String)
