/*
 * Pairs an upload outcome's error flag with its message text.
 */
package app.chat.file

data class UploadResult(val isError: Boolean, val message: String)
