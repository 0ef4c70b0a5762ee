/*
 * Shows the upload panel's gallery, document and camera buttons, and turns each tap into a
 * permission request followed by a system picker or a camera capture. The chosen URIs go to an
 * UploadViewModel that is shared through the activity. Before each launch the view model is
 * checked: a busy state returns silently, a disallowed media type shows a toast, and a toast
 * appears when reachedLimit is hit for 4 images or 20 files. The view model can also open the
 * pickers itself through its pick events. The camera's target URI is kept across recreation
 * through the saved state.
 */
package app.chat.file

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import app.bridge.LogUtil
import app.bridge.ScreenUtils
import app.bridge.ToastUtils
import app.view.binding.PanelBinding
import app.permission.PermissionHelper
import app.permission.PermissionType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatUploadFragment : Fragment() {
    companion object {
        /**
         * This list is passed as the MIME filter to OpenMultipleDocuments, so the document picker
         * offers only these types.
         */
        val ALLOWED_DOC_MIME_TYPES = arrayOf(
            "application/pdf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
            "text/plain"
        )
    }

    /**
     * Because the provider is scoped to the activity, every fragment in that activity that asks
     * for UploadViewModel gets this same instance and its upload list.
     */
    private val viewModel: UploadViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UploadViewModel::class.java)
    }

    /**
     * These observers are bound to the view lifecycle, so a pick event only opens a picker while
     * the panel's view exists. The same guarded request path as a button tap is used.
     */
    private fun observeUploadState() {
        viewModel.filePickEvent.observe(viewLifecycleOwner) { shouldPick ->
            if (shouldPick) requestFilePicker()
        }
        viewModel.imagePickEvent.observe(viewLifecycleOwner) { shouldPick ->
            if (shouldPick) requestImagePicker()
        }
    }
    /**
     * This is the MediaStore entry the camera writes into. It is set before launch and read or
     * deleted when the TakePicture result arrives.
     */
    private var photoUri: Uri? = null

    private lateinit var takePhotoLauncher: ActivityResultLauncher<Uri>
    private lateinit var pickImagesLauncher: ActivityResultLauncher<Intent>
    private lateinit var pickFilesLauncher: ActivityResultLauncher<Array<String>>

    private lateinit var binding: PanelBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // The URI is restored before the launchers are registered, so a capture result delivered
        // after recreation still finds the entry it was written to.
        photoUri = savedInstanceState?.getParcelable("photoUri")
        // This runs in onViewCreated, which comes before the fragment reaches STARTED.
        // registerForActivityResult only allows registration before that point.
        registerLaunchers()
        observeUploadState()

        // This is posted so it runs after layout, when binding.root.width is measured rather than
        // 0.
        binding.root.post { updateButtonMargins() }
    }

    private fun bindClickListeners() {
        binding.btnGallery.setOnClickListener {
            Analytics.trackEvent("uploadpanel", "photos")
            requestImagePicker()
        }

        binding.btnUploadFile.setOnClickListener {
            Analytics.trackEvent("uploadpanel", "files")
            requestFilePicker()
        }

        binding.btnCamera.setOnClickListener {
            Analytics.trackEvent("uploadpanel", "shoot")
            // These checks repeat requestImagePicker's, because a photo counts toward the same
            // 4-image cap.
            if (viewModel.isBusy) return@setOnClickListener
            if (!viewModel.canAddImages) {
                ToastUtils.show("无法在上传文档的同时上传图片")
                return@setOnClickListener
            }
            if (viewModel.reachedLimit(4)) {
                ToastUtils.show("最多只能选择4张图片")
                return@setOnClickListener
            }
            // launchCamera runs from the callback passed to PermissionHelper.request, not directly
            // from the click.
            PermissionHelper.request(requireContext(), PermissionType.CAMERA, {
                launchCamera()
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This pairs with the restore in onViewCreated under the same "photoUri" key.
        outState.putParcelable("photoUri", photoUri)
    }

    private fun updateButtonMargins() {
        val totalWidth = binding.root.width
        val buttonSize = ScreenUtils.dpToPx(60f)
        val sidePadding = ScreenUtils.dpToPx(24f)
        // Four 60dp buttons and 24dp padding on both sides. At 3x density on a 1080px width, 1080
        // − 720 − 144 = 216px is left.
        val remainingSpace = totalWidth - (buttonSize * 4) - (sidePadding * 2)
        // The space is split into three gaps between four buttons, for example 216 / 3 = 72px.
        // This goes negative on screens narrower than the buttons plus padding.
        val spacing = remainingSpace / 3

        val galleryParams = binding.btnGallery.layoutParams as ViewGroup.MarginLayoutParams
        val uploadFileParams = binding.btnUploadFile.layoutParams as ViewGroup.MarginLayoutParams

        galleryParams.marginStart = spacing
        uploadFileParams.marginStart = spacing

        // 赋值回去
        binding.btnGallery.layoutParams = galleryParams
        // Only the gallery and document buttons get a start margin here. The other buttons keep
        // their layout margins.
        binding.btnUploadFile.layoutParams = uploadFileParams
    }
    /**
     * The URI is kept in photoUri (and in the saved state, should the panel be recreated while the
     * camera runs) because the TakePicture result only reports success, not where the photo went.
     * If the insert returns null, the camera is not launched.
     */
    private fun launchCamera() {
        viewModel.prepareLaunch()
        // The empty MediaStore row is created up front, because TakePicture needs an existing URI
        // to write into.
        val contentUri = createImageUri()
        photoUri = contentUri
        if (contentUri != null) {
            takePhotoLauncher.launch(contentUri)
        }
    }

    private fun createImageUri(): Uri? {
        val contentValues = ContentValues().apply {
            // The timestamp is to the second, with a fixed locale so the digits are always ASCII.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
            put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_$timeStamp.jpeg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/sampleapp")
        }
        return requireContext().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
    }

    private fun uploadFiles(files: List<Uri>) {
        viewModel.addToUpload(files)
    }

    /**
     * A multi-select result puts its URIs in clipData, while a single pick puts its URI in data.
     * clipData is checked first.
     */
    private fun handlePickedIntent(data: Intent) {
        val imagesInfoList = mutableListOf<Uri>()
        val clipData = data.clipData

        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                // The !! throws if a clip item carries no URI.
                imagesInfoList.add(clipData.getItemAt(i).uri!!)
            }
        } else if (data.data != null) {
            data.data?.let { imagesInfoList.add(it) }
        }

        if (imagesInfoList.isNotEmpty()) {
            LogUtil.log("imagesInfoList", imagesInfoList.toString())
        }

        // This is called even when the list is empty.
        uploadFiles(imagesInfoList)
    }

    private fun requestFilePicker() {
        if (viewModel.isBusy) return
        if (!viewModel.canAddFiles) {
            ToastUtils.show("无法在上传图片的同时上传文档")
            return
        }

        // Documents are capped at 20, against 4 for images.
        if (viewModel.reachedLimit(20)) {
            ToastUtils.show("最多只能选择20个文件")
            return
        }

        PermissionHelper.request(requireContext(), PermissionType.READ, {
            launchFilePicker()
        })
    }

    private fun requestImagePicker() {
        if (viewModel.isBusy) return
        if (!viewModel.canAddImages) {
            ToastUtils.show("无法在上传文档的同时上传图片")
            return
        }
        if (viewModel.reachedLimit(4)) {
            ToastUtils.show("最多只能选择4张图片")
            return
        }
        PermissionHelper.request(requireContext(), PermissionType.IMAGES, {
            launchImagePicker()
        })
    }

    private fun launchFilePicker() {
        viewModel.prepareLaunch()
        pickFilesLauncher.launch(ALLOWED_DOC_MIME_TYPES)
    }

    private fun launchImagePicker() {
        viewModel.prepareLaunch()
        // ACTION_PICK with EXTRA_ALLOW_MULTIPLE may return several images, which then arrive in
        // clipData.
        pickImagesLauncher.launch(Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        })
    }

    private fun registerLaunchers() {
        // TakePicture writes to the URI given at launch and reports only a Boolean.
        takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                LogUtil.log("takePhotoLauncher", "success: $photoUri")
                // Reads the URI saved before launch. A failed or cancelled capture deletes its empty
                // entry and clears it instead.
                photoUri?.let { viewModel.addImage(it) }
            } else {
                LogUtil.log("takePhotoLauncher", "failed")
                photoUri?.let { requireContext().contentResolver.delete(it, null, null) }
                photoUri = null
            }
        }

        pickImagesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // A cancel returns RESULT_CANCELED, or no data, and is ignored.
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                handlePickedIntent(data)
            }
        }

        pickFilesLauncher = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            LogUtil.log("pickFilesLauncher", uris.toString())
            // A cancelled picker yields an empty list, which is still passed to addToUpload.
            uploadFiles(uris)
        }
    }
}
