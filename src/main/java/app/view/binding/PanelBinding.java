/*
 * Holds the fragment_panel layout: a LinearLayout root with three LinearLayout entries whose ids
 * are btn_camera, btn_gallery and btn_upload_file. inflate builds the tree without attaching it,
 * adds it to the parent only when asked, and then bind resolves the three entries by id in that
 * order. If one is absent, bind throws naming it; otherwise the root itself is stored twice, as
 * rootView and panelRoot.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class PanelBinding {
    public final LinearLayout rootView;

    public final LinearLayout btnCamera;

    public final LinearLayout btnGallery;

    public final LinearLayout btnUploadFile;

    public final LinearLayout panelRoot;

    public PanelBinding(LinearLayout rootView, LinearLayout btnCamera,
            LinearLayout btnGallery, LinearLayout btnUploadFile,
            LinearLayout panelRoot) {
        this.rootView = rootView;
        this.btnCamera = btnCamera;
        this.btnGallery = btnGallery;
        this.btnUploadFile = btnUploadFile;
        this.panelRoot = panelRoot;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets the root take the parent's layout params.
        // Attaching happens at addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PanelBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btn_camera;
            LinearLayout btnCamera = ViewBindings.findChildViewById(rootView, id);
            if (btnCamera == null) {
                break missingId;
            }

            id = R.id.btn_gallery;
            LinearLayout btnGallery = ViewBindings.findChildViewById(rootView, id);
            if (btnGallery == null) {
                break missingId;
            }

            id = R.id.btn_upload_file;
            LinearLayout btnUploadFile = ViewBindings.findChildViewById(rootView, id);
            if (btnUploadFile == null) {
                break missingId;
            }

            // panelRoot is the root view itself, not a child found by id, so it is never part of
            // the missing-view check.
            LinearLayout panelRoot = (LinearLayout) rootView;

            return new PanelBinding((LinearLayout) rootView, btnCamera, btnGallery,
                    btnUploadFile, panelRoot);
        }
        // Example: camera and gallery are found and btn_upload_file is absent, so id is
        // R.id.btn_upload_file and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
