/*
 * Gives typed access to the pop_guide_newsession layout, which has an ok text, a tips text and a
 * triangle image under a ConstraintLayout root. The inflate methods create the tree and delegate
 * to bind. bind resolves the three children by id and builds the holder only once all of them
 * exist; otherwise it throws with the name of the first missing one. Its ids match those of the
 * history guide binding, and only the layout resource differs.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class GuideNewSessionBinding {
    public final ConstraintLayout rootView;

    public final TextView btnOk;

    public final TextView tips;

    public final ImageView triangle;

    public GuideNewSessionBinding(ConstraintLayout rootView, TextView btnOk,
            TextView tips, ImageView triangle) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.tips = tips;
        this.triangle = triangle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GuideNewSessionBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root carries no layout params from a
        // container until the caller adds it.
        return inflate(inflater, null, false);
    }

    public static GuideNewSessionBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pop_guide_newsession, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GuideNewSessionBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btn_ok;
            TextView btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.tips;
            TextView tips = ViewBindings.findChildViewById(rootView, id);
            if (tips == null) {
                break missingId;
            }

            id = R.id.triangle;
            ImageView triangle = ViewBindings.findChildViewById(rootView, id);
            if (triangle == null) {
                break missingId;
            }

            // rootView is cast last, so a wrong root type surfaces as a ClassCastException only
            // after every child was found.
            return new GuideNewSessionBinding((ConstraintLayout) rootView, btnOk, tips, triangle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
