/*
 * Holds one recognition result: text, request id, recording path and finality.
 */
package app.asr

data class AsrModel(
    var asrResult: String,
    var reqId: String,
    var recFilePath: String,
    var isFinal:Boolean
)
