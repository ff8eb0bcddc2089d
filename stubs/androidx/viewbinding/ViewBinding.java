/* Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, which the build does not
 * pull in): the one interface generated bindings implement. */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {

    /** The root view of the bound layout. */
    @NonNull
    View getRoot();
}
