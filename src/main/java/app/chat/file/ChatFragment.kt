/*
 * Renders the chat input's picked files as a horizontal strip of text rows, driven by the files
 * LiveData of an activity-scoped UploadViewModel. Each posted list replaces the adapter's list
 * whole and redraws every row. The same list then decides whether the file strip and the error-tip
 * row are shown. Rows are bare TextViews built in code, each with the file name, its status text
 * and a left icon.
 */
package app.chat.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.binding.MainInputFragmentBinding

/**
 * The chat input. Shows the files picked for upload with their status, and the tip that tells
 * what to remove before sending.
 */
class ChatFragment : Fragment() {
    private lateinit var binding: MainInputFragmentBinding
    /**
     * Scoped to the activity, so this fragment reads the same UploadViewModel, and the same file
     * list, as the activity and anything else scoped to it; lazy because requireActivity only
     * works once the fragment is attached.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(UploadViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MainInputFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FileAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        // Tied to the view's lifecycle, so an observer never writes into the binding of a view
        // that has been destroyed.
        viewModel.files.observe(viewLifecycleOwner) { files ->
            adapter.files = files
            // The list is swapped whole on every post, so there is no per-item change to report
            // and every row is rebound.
            adapter.notifyDataSetChanged()
            binding.llFileContainer.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
            val tips = getErrorMessage(files)
            binding.tvFileTips.text = tips
            // An empty tip string hides the tip row; any other text shows it.
            binding.llErrorTips.visibility = if (tips.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var files = emptyList<ChatFileInfo>()

        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            // The first value picks the icon: a failed file shows the "fail" icon in place of the
            // icon for its type.
            val (failed, status) = getStatusText(file)
            (holder.itemView as TextView).apply {
                text = "${file.name}\n$status"
                setCompoundDrawablesWithIntrinsicBounds(getIconRes(if (failed) "fail" else file.type), 0, 0, 0)
            }
        }
    }
}
