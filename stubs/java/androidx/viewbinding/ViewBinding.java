/*
 * Stand-in for androidx.databinding:viewbinding (not served by any registry here): the interface
 * that the generated binding classes implement. Only the member they use.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
