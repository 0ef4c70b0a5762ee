/*
 * Works out what the chat screen shows and allows for attached files: icons, size text, a status
 * line for each file, a combined limit result, whether sending is allowed, and the matching error
 * text. fromUri builds a ChatFileInfo from a content Uri with status EXCEED or NONE, and
 * checkFiles reads the current LiveData status of each file. canSubmit and getErrorMessage both
 * call checkFiles, so the order of its checks decides which single problem is reported.
 */
@file:JvmName("ChatFileUtils")

package app.chat.file

import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.MutableLiveData
import analytics.Analytics
import app.bridge.FileUriResolver
import com.renvoro.baiying.BCApplication
import com.renvoro.baiying.R
import java.util.Locale

private val typeIcons = mapOf(
    "pdf"     to R.drawable.file_type_pdf,
    "docx"    to R.drawable.file_type_word,
    "pptx"    to R.drawable.file_type_ppt,
    "xlsx"    to R.drawable.file_type_excel,
    "txt"     to R.drawable.file_type_txt,
    "fail"    to R.drawable.file_type_fail,
    "unknown" to R.drawable.file_type_unknown,
)

private val previewTypes = setOf("pdf", "docx", "pptx", "xlsx", "txt")

/**
 * The lookup ignores case, so "PDF" from fromUri finds the pdf icon; any type missing from the
 * map, including image types, falls back to the unknown icon.
 */
fun getIconRes(type: String): Int = typeIcons[type.lowercase()] ?: R.drawable.file_type_unknown
fun getPreviewTypes():Set<String> = previewTypes

/**
 * Uses 1024-based units with one decimal, and Locale.US keeps the decimal point a dot; for example
 * 1536 gives "1.5K" and 1023 gives "1023B".
 */
fun formatSize(bytes: Int): String = when {
    bytes < 1024        -> "${bytes}B"
    bytes < 1024 * 1024 -> "${"%.1f".format(Locale.US, bytes / 1024.0)}K"
    else                -> "${"%.1f".format(Locale.US, bytes / (1024.0 * 1024))}M"
}

fun getStatusText(fileInfo: ChatFileInfo):UploadResult {
    val limit =if(fileInfo.isImage) 20 else 50
    return when (fileInfo.uploadStatusLive.value){
        FileStatus.EXCEED ->UploadResult(isError = true, message ="大于${limit}M，请删除")
        FileStatus.AUDIT_FAILED->UploadResult(isError = true, message ="审核失败")
        FileStatus.UPLOAD_FAILED->UploadResult(isError = true, message ="上传失败")
        FileStatus.PARSE_FAILED->UploadResult(isError = true, message ="解析失败")
        // WAITING and UPLOADING show the progress value; other statuses such as NONE show type and
        // size, for example "pdf, 1.5K".
        FileStatus.WAITING,
        FileStatus.UPLOADING ->UploadResult(isError = false, message =" 上传中${fileInfo.progress.value}%")
        else->UploadResult(isError = false, message ="${fileInfo.type.lowercase()}, ${formatSize(fileInfo.size)}")
    }
}

fun checkFiles(files: List<ChatFileInfo>): FileLimitResult {
    if (files.isEmpty()) return FileLimitResult.NONE
    // Failure statuses are checked in a fixed order, so a list holding both an EXCEED file and an
    // AUDIT_FAILED file reports SINGLE_SIZE_EXCEED.
    if (files.any { it.uploadStatusLive.value == FileStatus.EXCEED }) {
        Analytics.logEvent("chatpage","single_file_length")
        return FileLimitResult.SINGLE_SIZE_EXCEED
    }
    if (files.any { it.uploadStatusLive.value == FileStatus.AUDIT_FAILED })  return FileLimitResult.AUDIT_FAILED
    if (files.any { it.uploadStatusLive.value == FileStatus.UPLOAD_FAILED })  return FileLimitResult.UPLOAD_FAILED
    if (files.any { it.uploadStatusLive.value == FileStatus.PARSE_FAILED })  return FileLimitResult.PARSE_FAILED
    var totalSize = 0.0
    var totalTokens = 0
    // 总 token 上限取各文件中最小的正 maxTokens
    var minMaxTokens = Int.MAX_VALUE
    // If no file has a positive maxTokens, the limit stays Int.MAX_VALUE and the token check
    // cannot trigger.
    for (file in files) {
        if (file.maxTokens > 0) minMaxTokens = minOf(minMaxTokens, file.maxTokens)
        totalSize += file.size.toDouble()
        totalTokens += file.tokens
    }
    val totalTokensLimit = minMaxTokens
    // The total size cap depends on the first file only: 80 MB if it is an image, otherwise 1000
    // MB.
    val totalSizeLimit = if (files.first().isImage) 80 * 1024 * 1024 else 1000 * 1024 * 1024
    return when {
        totalSize > totalSizeLimit.toDouble() -> FileLimitResult.TOTAL_SIZE_EXCEED
        totalTokens > totalTokensLimit -> {
            Analytics.logEvent("chatpage","multiple_files_length")
            if(files.size==1){
                // For a single file, an overrun up to 900% counts as a soft truncation: maxTokens
                // 1000 with 5000 tokens gives 400, so the result is SINGLE_FILE_TOKENS_EXCEED,
                // while 11000 tokens gives 1000, so it is TOTAL_TOKENS_EXCEED.
                if( tokenOverPercent(files) <=900.0) FileLimitResult.SINGLE_FILE_TOKENS_EXCEED
                else FileLimitResult.TOTAL_TOKENS_EXCEED
            }else {
                FileLimitResult.TOTAL_TOKENS_EXCEED
            }
        }
        else -> FileLimitResult.NONE
    }
}

fun canSubmit(files: List<ChatFileInfo>): Boolean {
    // NONE counts as still processing, so a file freshly built by fromUri blocks sending until its
    // status changes; SINGLE_FILE_TOKENS_EXCEED still allows sending.
    val processingStatuses = listOf(FileStatus.NONE, FileStatus.UPLOADING, FileStatus.WAITING)
    val isProcessing = files.any { processingStatuses.contains(it.uploadStatusLive.value) }
    val result = checkFiles(files)
    return !isProcessing && (result == FileLimitResult.NONE || result == FileLimitResult.SINGLE_FILE_TOKENS_EXCEED)
}

fun getErrorMessage(files: List<ChatFileInfo>): String {
    if (files.isEmpty()) return ""
    val limit =if(files.first().isImage)20 else 50
    val totalSizeLimit =if(files.first().isImage)80*1024*1024 else 1000*1024*1024
    return when (checkFiles(files)) {
        FileLimitResult.SINGLE_SIZE_EXCEED     -> "请删除大于${limit}M的文件"
        FileLimitResult.AUDIT_FAILED           -> "请删除审核失败的文件"
        FileLimitResult.UPLOAD_FAILED          -> "请删除上传失败的文件"
        FileLimitResult.PARSE_FAILED           -> "请删除无法解析的文件"
        FileLimitResult.TOTAL_SIZE_EXCEED      -> "总文件大小已超过可支持大小${sizeOverPercent(files,totalSizeLimit.toDouble())}%，请删除部分文件"
        FileLimitResult.TOTAL_TOKENS_EXCEED    -> "总内容已超过可支持长度${tokenOverPercent(files)}%，请删除部分文件"
        FileLimitResult.SINGLE_FILE_TOKENS_EXCEED -> "当前文件字数超限，百小应只读了前${tokenPercentOfLimit(files)}%的内容"
        else                                   -> ""
    }
}

/**根据 Uri 构建文件信息（不上传，只读取本地信息） */
fun fromUri(uri: Uri): ChatFileInfo {
    val context = BCApplication.appContext
    val contentResolver = context.contentResolver
    var name = ""
    var size = 0
    // If the query returns null, name stays empty and size stays 0; the size is clamped to
    // Int.MAX_VALUE because it is stored as an Int.
    contentResolver.query(uri, null, null, null, null)?.use {
        val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
        it.moveToFirst()
        name = it.getString(nameIndex)
        size = it.getLong(sizeIndex).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }
    val path= FileUriResolver.getFilePath(context,uri)?: ""
    // The extension is upper-cased, so "a.Pdf" gives "PDF", and a name with no dot gives
    // "UNKNOWN".
    val type = name.substringAfterLast('.', "unknown").uppercase()
    val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
    val isImage = listOf("png","jpg","jpeg","bmp").contains(type.lowercase())
    // A file over 20 MB for images or 50 MB for others starts as EXCEED.
    val limit =if(isImage) 20 * 1024 * 1024 else 50 * 1024 * 1024
    val isOverLimit = size > limit

    return ChatFileInfo(
        uri,
        isImage,
        "",
        name,
        type,
        size,
        path,
        mimeType,
        "",
        MutableLiveData(if (isOverLimit) FileStatus.EXCEED else FileStatus.NONE),
        MutableLiveData(0),
        "",
        0,
        0,
    )
}

// ============ 内部计算 ============

fun sizeOverPercent(files: List<ChatFileInfo>,sizeLimit:Double):Int{
    val totalSize = files.sumOf { it.size.toDouble() }
    // Reports only the excess over the limit: 1200 MB against 1000 MB gives 20.
    return if (totalSize > sizeLimit) ((totalSize - sizeLimit) / sizeLimit * 100).toInt() else 0
}

fun tokenOverPercent(files: List<ChatFileInfo>): Int {
    // Uses the same smallest positive maxTokens as checkFiles, and returns 0 when no file has one.
    val limit = files.filter { it.maxTokens > 0 }.minOfOrNull { it.maxTokens } ?: 0
    val total = files.sumOf {  it.tokens }
    return if (limit != 0 && total > limit)
        ((total - limit).toDouble() / limit * 100).toInt()
    else 0
}

fun tokenPercentOfLimit(files: List<ChatFileInfo>): Int {
    // Takes the first file's maxTokens and returns the share that fits: a limit of 1000 against
    // 4000 tokens gives 25.
    val limit = files.first().maxTokens
    val total = files.sumOf { it.tokens }
    return if (total > limit) (limit.toDouble() / total * 100).toInt() else 0
}
