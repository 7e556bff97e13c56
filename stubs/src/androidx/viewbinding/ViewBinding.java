// Stand-in for androidx.viewbinding (the view-binding runtime of the Android Gradle plug-in; not served by any
// registry): the interface the project's hand-written binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
