/*
 * Turns one revenue list row, a LinearLayout holding three TextViews, into typed fields. inflate
 * builds the row from R.layout.list_item_revenue and hands it to bind. bind resolves item_fee,
 * item_month and item_total in that order and throws with the name of the first id it cannot find.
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

public final class ListItemRevenueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemFee;

  @NonNull
  public final TextView itemMonth;

  @NonNull
  public final TextView itemTotal;

  private ListItemRevenueBinding(@NonNull LinearLayout rootView, @NonNull TextView itemFee,
      @NonNull TextView itemMonth, @NonNull TextView itemTotal) {
    this.rootView = rootView;
    this.itemFee = itemFee;
    this.itemMonth = itemMonth;
    this.itemTotal = itemTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRevenueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRevenueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the row root's LayoutParams; attach stays false here, so the returned
    // View is the row and not the parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_revenue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRevenueBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_fee;
      TextView itemFee = ViewBindings.findChildViewById(rootView, id);
      if (itemFee == null) {
        break missingId;
      }

      id = R.id.item_month;
      TextView itemMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemMonth == null) {
        break missingId;
      }

      id = R.id.item_total;
      TextView itemTotal = ViewBindings.findChildViewById(rootView, id);
      if (itemTotal == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded; the cast throws ClassCastException
      // if the row root is not a LinearLayout.
      return new ListItemRevenueBinding((LinearLayout) rootView, itemFee, itemMonth, itemTotal);
    }
    // Example: if item_fee is present but item_month is missing, the walk stops before item_total,
    // so the message names item_month.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
