/*
 * Stand-in for androidx.viewbinding's ViewBinding, which the Android Gradle plugin ships and no registry
 * here serves: the one member that generated bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
