/*
 * Binds the dialog_log_entry layout, a LinearLayout root with seven TextViews, and exposes each of
 * them as a typed final field. inflate builds the tree and passes it to bind. bind looks the seven
 * views up one after another in the order date, description, exception type, id, message, tag,
 * type. It builds the binding only once all seven are found and otherwise throws, naming the first
 * id that matched nothing.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class DialogLogEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textLogDate;

  @NonNull
  public final TextView textLogDescription;

  @NonNull
  public final TextView textLogExceptionType;

  @NonNull
  public final TextView textLogId;

  @NonNull
  public final TextView textLogMessage;

  @NonNull
  public final TextView textLogTag;

  @NonNull
  public final TextView textLogType;

  /**
   * Reached only from bind after all seven lookups returned views, which keeps every NonNull field
   * contract true.
   */
  private DialogLogEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView textLogDate,
      @NonNull TextView textLogDescription, @NonNull TextView textLogExceptionType,
      @NonNull TextView textLogId, @NonNull TextView textLogMessage, @NonNull TextView textLogTag,
      @NonNull TextView textLogType) {
    this.rootView = rootView;
    this.textLogDate = textLogDate;
    this.textLogDescription = textLogDescription;
    this.textLogExceptionType = textLogExceptionType;
    this.textLogId = textLogId;
    this.textLogMessage = textLogMessage;
    this.textLogTag = textLogTag;
    this.textLogType = textLogType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLogEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params declared on the root are not applied. Use the three-argument
    // form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLogEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflated root itself comes back for bind. Attaching
    // happens separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_log_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLogEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed check jump straight to the error path, skipping the
    // remaining lookups and the return.
    missingId: {
      id = R.id.text_log_date;
      TextView textLogDate = ViewBindings.findChildViewById(rootView, id);
      if (textLogDate == null) {
        break missingId;
      }

      id = R.id.text_log_description;
      TextView textLogDescription = ViewBindings.findChildViewById(rootView, id);
      if (textLogDescription == null) {
        break missingId;
      }

      id = R.id.text_log_exception_type;
      TextView textLogExceptionType = ViewBindings.findChildViewById(rootView, id);
      if (textLogExceptionType == null) {
        break missingId;
      }

      id = R.id.text_log_id;
      TextView textLogId = ViewBindings.findChildViewById(rootView, id);
      if (textLogId == null) {
        break missingId;
      }

      id = R.id.text_log_message;
      TextView textLogMessage = ViewBindings.findChildViewById(rootView, id);
      if (textLogMessage == null) {
        break missingId;
      }

      id = R.id.text_log_tag;
      TextView textLogTag = ViewBindings.findChildViewById(rootView, id);
      if (textLogTag == null) {
        break missingId;
      }

      // If only text_log_type is absent, the six earlier lookups succeed, id is left at
      // R.id.text_log_type, and the exception names that id.
      id = R.id.text_log_type;
      TextView textLogType = ViewBindings.findChildViewById(rootView, id);
      if (textLogType == null) {
        break missingId;
      }

      return new DialogLogEntryBinding((LinearLayout) rootView, textLogDate, textLogDescription,
          textLogExceptionType, textLogId, textLogMessage, textLogTag, textLogType);
    }
    // getResourceName turns the numeric id into a package:id/name string so the message shows a
    // readable view name rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
