/*
 * Checks the list rules applied to chat attachments before sending. checkFiles picks one
 * FileLimitResult in a fixed order of precedence. getErrorMessage and getStatusText turn a list or
 * a single file into user text, canSubmit decides whether sending is allowed, and formatSize and
 * getIconRes feed the file row. Every case is built with f, so each assertion changes only the
 * inputs its rule reads.
 */
package app.chat.file

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.chat.file.FileLimitResult.*
import com.renvoro.baiying.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatFileUtilsTest {
    /**
     * Type is the uppercased text after the first dot, and isImage holds only for a .jpg name.
     * Size is mb MiB in bytes, so 1200 gives 1,258,291,200, which still fits in an Int. Progress
     * is fixed at 40.
     */
    private fun f(name: String, status: FileStatus = FileStatus.SUCCESS, mb: Int = 1, tokens: Int = 0, max: Int = 0) =
        ChatFileInfo(Uri.EMPTY, name.endsWith(".jpg"), "", name, name.substringAfter('.').uppercase(), mb * 1024 * 1024, "", "", "",
            MutableLiveData(status), MutableLiveData(40), "", tokens, max)

    @Test
    fun checkFilesPrecedenceTotalsAndMessages() {
        // Dropping the head after each round removes one failure at a time, which shows the order:
        // size exceed, then audit failure, then upload failure, then parse failure. With all four
        // gone, the 1200 MB file gives a total size excess even though its 5000 tokens also pass
        // its limit of 100.
        val failed = mutableListOf(f("e.pdf", FileStatus.EXCEED), f("a.pdf", FileStatus.AUDIT_FAILED), f("u.pdf", FileStatus.UPLOAD_FAILED), f("p.pdf", FileStatus.PARSE_FAILED))
        for (expected in listOf(SINGLE_SIZE_EXCEED, AUDIT_FAILED, UPLOAD_FAILED, PARSE_FAILED, TOTAL_SIZE_EXCEED)) {
            assertEquals(expected, checkFiles(failed + f("big.pdf", mb = 1200, tokens = 5000, max = 100)))
            if (failed.isNotEmpty()) failed.removeAt(0)
        }
        assertEquals("请删除大于50M的文件", getErrorMessage(listOf(f("e.pdf", FileStatus.EXCEED))))
        assertEquals("请删除大于20M的文件", getErrorMessage(listOf(f("e.jpg", FileStatus.EXCEED))))
        // 1200 MB against the 1000 MB document cap is (1200 - 1000) / 1000 = 20 % over, the number
        // in the message.
        assertEquals("总文件大小已超过可支持大小20%，请删除部分文件", getErrorMessage(listOf(f("big.pdf", mb = 1200))))
        // The first file sets the size cap: 80 MB for images, 1000 MB for documents.
        assertEquals(TOTAL_SIZE_EXCEED, checkFiles(listOf(f("a.jpg", mb = 81))))
        // The first file is a PDF, so the 1000 MB cap applies and 1 + 81 MB passes even though the
        // second file is an image.
        assertEquals(NONE, checkFiles(listOf(f("a.pdf"), f("b.jpg", mb = 81))))
        // The smallest positive maxTokens is the total token limit.
        assertEquals(TOTAL_TOKENS_EXCEED, checkFiles(listOf(f("a.pdf", tokens = 800, max = 2000), f("b.pdf", tokens = 700, max = 1000), f("c.pdf", tokens = 1))))
        // 800 + 200 = 1000 equals the limit, which still passes.
        assertEquals(NONE, checkFiles(listOf(f("a.pdf", tokens = 800, max = 2000), f("b.pdf", tokens = 200, max = 1000))))
        // A lone file may go up to 900 % over its limit, and only its start is read.
        assertEquals(SINGLE_FILE_TOKENS_EXCEED, checkFiles(listOf(f("a.pdf", tokens = 10_000, max = 1000))))
        assertEquals("当前文件字数超限，百小应只读了前10%的内容", getErrorMessage(listOf(f("a.pdf", tokens = 10_000, max = 1000))))
        // 10,010 tokens is (10,010 - 1000) / 1000 = 901 % over, just past the lone-file allowance,
        // so the message switches to the total-length text.
        assertEquals("总内容已超过可支持长度901%，请删除部分文件", getErrorMessage(listOf(f("a.pdf", tokens = 10_010, max = 1000))))
    }

    @Test
    fun canSubmitOnlySettledAcceptedFiles() {
        assertEquals(true, canSubmit(listOf(f("a.pdf"), f("b.pdf", FileStatus.SUCCESS))))
        assertEquals(true, canSubmit(listOf(f("a.pdf", tokens = 10_000, max = 1000))))
        assertEquals(false, canSubmit(listOf(f("a.pdf", tokens = 10_010, max = 1000))))
        // Every status that has not settled, and a parse failure, blocks sending even beside a
        // successful file.
        for (status in listOf(FileStatus.NONE, FileStatus.WAITING, FileStatus.UPLOADING, FileStatus.PARSE_FAILED)) {
            assertEquals(false, canSubmit(listOf(f("a.pdf"), f("b.pdf", status))))
        }
    }

    @Test
    fun statusTextSizesAndIcons() {
        assertEquals(UploadResult(true, "大于20M，请删除"), getStatusText(f("a.jpg", FileStatus.EXCEED)))
        assertEquals(UploadResult(true, "审核失败"), getStatusText(f("a.pdf", FileStatus.AUDIT_FAILED)))
        assertEquals(UploadResult(false, " 上传中40%"), getStatusText(f("a.pdf", FileStatus.UPLOADING)))
        assertEquals(UploadResult(false, "pdf, 1.0M"), getStatusText(f("a.pdf")))
        // Below 1024 bytes the size stays in B, and below 1 MiB it is K with one decimal. So
        // 1,048,575 / 1024 = 1023.999 prints as 1024.0K, not 1.0M.
        assertEquals(listOf("0B", "1023B", "1.0K", "1.5K", "1024.0K", "1.0M", "1.5M"),
            listOf(0, 1023, 1024, 1536, 1024 * 1024 - 1, 1024 * 1024, 1536 * 1024).map(::formatSize))
        // The lookup ignores case, as "PDF" shows, and a type with no icon of its own, such as
        // zip, falls back to the unknown icon.
        assertEquals(listOf(R.drawable.file_type_pdf, R.drawable.file_type_excel, R.drawable.file_type_fail, R.drawable.file_type_unknown),
            listOf("PDF", "xlsx", "fail", "zip").map(::getIconRes))
    }
}
