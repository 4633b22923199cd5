/*
 * Binds the dialog_list layout, a LinearLayout root that holds a header TextView and a ListView,
 * and exposes both as typed final fields. inflate creates the tree and hands it to bind. bind
 * checks the list first and then the header. The first view it cannot find ends the lookup and is
 * named in the thrown exception.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView dialogListview;

  @NonNull
  public final TextView header;

  private DialogListBinding(@NonNull LinearLayout rootView, @NonNull ListView dialogListview,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.dialogListview = dialogListview;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the inflated root rather than the parent, and bind
    // must receive that root. addView attaches it afterwards only when asked.
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block past the return, so control reaches the throw
    // with id still holding the missing view's id.
    missingId: {
      id = R.id.dialog_listview;
      ListView dialogListview = ViewBindings.findChildViewById(rootView, id);
      if (dialogListview == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new DialogListBinding((LinearLayout) rootView, dialogListview, header);
    }
    // If header is absent, id still holds R.id.header, so the message ends with its resource name
    // in package:id/header form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
