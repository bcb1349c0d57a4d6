// Stand-in for AndroidX ViewBinding's runtime interface (androidx.databinding:viewbinding, served
// only from Google's Maven repository): a generated binding hands out its root view.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
