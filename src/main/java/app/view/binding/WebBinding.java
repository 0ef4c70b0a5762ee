/*
 * Binds the fragment_web layout, a ConstraintLayout holding one WebView from the imported web SDK,
 * so a fragment can reach the web view directly. inflate builds the tree, and bind resolves the
 * single child by id.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;
import com.tencent.smtt.sdk.WebView;

public final class WebBinding {
    public final ConstraintLayout rootView;

    public final WebView webView;

    public WebBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WebBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // A true attachToParent with a null parent throws at addView. With a parent, only its
        // layout params are used during inflation.
        View root = inflater.inflate(R.layout.fragment_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new WebBinding((ConstraintLayout) rootView, webView);
        }
        // This is reached only when the webView id is absent, so the message always names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
