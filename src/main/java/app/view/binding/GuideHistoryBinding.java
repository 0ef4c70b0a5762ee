/*
 * Wraps the pop_guide_history layout, a ConstraintLayout root with an ok text, a tips text and a
 * triangle image, in one object with a final field per view. Both inflate overloads build the view
 * tree and pass its root to bind. bind looks each child up by id in a fixed order and either
 * returns a filled holder or throws, naming the first id it could not find. Callers read the
 * fields to set text or listeners and use getRoot to place the layout.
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

public final class GuideHistoryBinding {
    public final ConstraintLayout rootView;

    public final TextView btnOk;

    public final TextView tips;

    public final ImageView triangle;

    public GuideHistoryBinding(ConstraintLayout rootView, TextView btnOk,
            TextView tips, ImageView triangle) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.tips = tips;
        this.triangle = triangle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GuideHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GuideHistoryBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here, and attaching is done by addView below, so
        // a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.pop_guide_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GuideHistoryBinding bind(View rootView) {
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

            return new GuideHistoryBinding((ConstraintLayout) rootView, btnOk, tips, triangle);
        }
        // id still holds the last id tried, so with btn_ok found and tips absent the message names
        // tips.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
