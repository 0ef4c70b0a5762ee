/*
 * Binds the simple_toolbar layout, a ConstraintLayout with a back image button and a title text.
 * The inflate overloads create the tree and call bind. bind finds back and then title, and throws
 * naming the first one that is absent.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class SimpleToolbarBinding {
    public final ConstraintLayout rootView;

    public final ImageButton back;

    public final TextView title;

    public SimpleToolbarBinding(ConstraintLayout rootView, ImageButton back,
            TextView title) {
        this.rootView = rootView;
        this.back = back;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static SimpleToolbarBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attach, the toolbar is built standalone and the caller decides
        // where it goes.
        return inflate(inflater, null, false);
    }

    public static SimpleToolbarBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SimpleToolbarBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.back;
            ImageButton back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only after both children are found, so a root that is not a
            // ConstraintLayout raises a ClassCastException at this point.
            return new SimpleToolbarBinding((ConstraintLayout) rootView, back, title);
        }
        // If back is absent, the lookup of title never runs and the message names back.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
