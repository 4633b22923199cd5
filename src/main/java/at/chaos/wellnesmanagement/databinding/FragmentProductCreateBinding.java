/*
 * Turns the product-create layout into typed references to its views. Either inflate overload
 * builds the tree from R.layout.fragment_product_create and hands it to bind. bind looks up
 * thirteen descendants by id and passes them, with the cast root, to the private constructor. A
 * caller that already has the tree can call bind directly, so every path ends in the same lookups
 * and the same failure on a missing id. The finished object holds only final references that never
 * change after construction.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentProductCreateBinding implements ViewBinding {
  /**
   * Root of the tree handed to bind, cast to ConstraintLayout; only getRoot exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amountLabel;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final TextView codeLabel;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPrice;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final Spinner spinnerType;

  /**
   * Private, so an instance can only come from bind, which passes nothing until every lookup has
   * returned non-null.
   */
  private FragmentProductCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView amountLabel, @NonNull Button btnCancel, @NonNull Button btnSubmit,
      @NonNull TextView codeLabel, @NonNull EditText etAmount, @NonNull EditText etCode,
      @NonNull EditText etDescription, @NonNull EditText etName, @NonNull EditText etPrice,
      @NonNull ImageView imageView, @NonNull LinearLayout linearLayout,
      @NonNull ScrollView scrollView2, @NonNull Spinner spinnerType) {
    this.rootView = rootView;
    this.amountLabel = amountLabel;
    this.btnCancel = btnCancel;
    this.btnSubmit = btnSubmit;
    this.codeLabel = codeLabel;
    this.etAmount = etAmount;
    this.etCode = etCode;
    this.etDescription = etDescription;
    this.etName = etName;
    this.etPrice = etPrice;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.scrollView2 = scrollView2;
    this.spinnerType = spinnerType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater builds no LayoutParams for the root, so its layout_ attributes
   * take effect only once it is added to a container.
   */
  @NonNull
  public static FragmentProductCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build the root's LayoutParams; attach is fixed at
    // false so the returned View is the inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_product_create, parent, false);
    // Attaching is done here by addView, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the root's descendants but not
   * the root itself. The final cast throws ClassCastException if the root is not a
   * ConstraintLayout.
   */
  @NonNull
  public static FragmentProductCreateBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break skips the return at the end of this block, so control reaches the throw below only
    // after a failed lookup, and id still holds the id that failed.
    missingId: {
      id = R.id.amount_label;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.code_label;
      TextView codeLabel = ViewBindings.findChildViewById(rootView, id);
      if (codeLabel == null) {
        break missingId;
      }

      id = R.id.et_amount;
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_description;
      EditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      // Example: if both et_code and et_price are absent, the walk stops at et_code, so the
      // message names only et_code and et_price is never looked up.
      id = R.id.et_price;
      EditText etPrice = ViewBindings.findChildViewById(rootView, id);
      if (etPrice == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.spinner_type;
      Spinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      return new FragmentProductCreateBinding((ConstraintLayout) rootView, amountLabel, btnCancel,
          btnSubmit, codeLabel, etAmount, etCode, etDescription, etName, etPrice, imageView,
          linearLayout, scrollView2, spinnerType);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message ends in
    // text such as id/et_code rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a caller never receives a binding with an
    // unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
