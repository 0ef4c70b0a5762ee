/*
 * Shows two kinds of AlertDialog built from view-binding layouts. One is a small loading indicator
 * kept in a single shared field so that repeat calls don't stack. The other is a confirm dialog
 * whose two buttons each run an optional callback and then close it. Both strip the decor padding
 * and set their own window size and background.
 */
package app.bridge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.view.binding.LoadingDialogBinding
import app.view.binding.RequestPermissionDialogBinding
import android.app.Activity
import com.renvoro.baiying.R

object DialogHelper {

    /**
     * Holds only the loading dialog; confirm dialogs are not tracked here.
     */
    private var currentDialog: AlertDialog? = null

    fun dismissLoading() {
        // Does nothing when no loading dialog exists; clearing the field lets the next showLoading
        // build a fresh one.
        currentDialog?.dismiss()
        currentDialog = null
    }

    fun showLoading(activity: Activity) {
        // Only a dialog that is still showing blocks a new one; one cancelled by the back key
        // stays in the field but is not showing, so it gets replaced.
        if (currentDialog?.isShowing==true)
        {
            return;
        }
        // 创建AlertDialog对话框对象
        val builder = AlertDialog.Builder(activity)
        val binding = LoadingDialogBinding.inflate(LayoutInflater.from(activity))
        // 加载自定义的布局文件
        builder.setView(binding.root)
        builder.setCancelable(true)
        currentDialog=builder.create()

        val window = currentDialog?.window!!
        val decorView: View = window.decorView
        decorView.setPadding(0, 0, 0, 0)
        val attrs = window.attributes
        attrs?.width = DensityUtils.dpToPx(activity, 100f)
        attrs?.height = DensityUtils.dpToPx(activity, 100f)
        // Zero dim keeps the screen behind the 100dp box undarkened.
        attrs?.dimAmount = 0.0f
        window.attributes = attrs
        currentDialog?.window?.decorView?.setBackgroundResource(R.drawable.loading_bg)
        currentDialog?.show()
    }

    fun showConfirmDialog(
        context: Context,
        title: String,
        content: String,
        negativeButtonText: String = "取消",
        positiveButtonText: String = "确定",
        onNegativeClick: (() -> Unit)? = null,
        onPositiveClick: (() -> Unit)? = null
    ) {
        val binding = RequestPermissionDialogBinding.inflate(LayoutInflater.from(context))
        // Not cancelable, so only the two buttons close it.
        val dialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        // 直接使用绑定的控件，无需 findViewById
        binding.dialogTitle.text = title
        binding.dialogContent.text = content
        binding.firstButton.text = negativeButtonText
        binding.secondButton.text = positiveButtonText

        // 直接绑定点击事件（无需手动找按钮）
        binding.firstButton.setOnClickListener {
            // The callback runs before dismiss, so it sees the dialog still open.
            onNegativeClick?.invoke()
            dialog.dismiss() // 点击后关闭弹窗
        }

        binding.secondButton.setOnClickListener {
            onPositiveClick?.invoke()
            dialog.dismiss() // 点击后关闭弹窗
        }

        // 调整dialog显示
        val window = dialog.window!!
        val decorView: View = window.decorView
        decorView.setPadding(0, 0, 0, 0)
        val attrs = window.attributes
        // Uses the shorter screen side, so the width stays the same in either orientation; with a
        // 1080 px short side and dpToPx returning 210, the width is 870 px.
        attrs?.width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) - DensityUtils.dpToPx(context, 70f)
        attrs?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attrs
        window.decorView?.setBackgroundResource(R.drawable.dialog_bg)
        dialog.show()
    }
}
