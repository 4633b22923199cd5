/*
 * Binds the fragment_create_invoice layout, a ConstraintLayout root holding eleven required
 * children, and exposes each of them as a typed final field. The children are a filter spinner, a
 * search container, two RecyclerViews, a total row with two text views, a divider, and a button
 * row with cancel and create buttons. inflate builds the tree and passes it to bind. bind resolves
 * the eleven children in a fixed order and returns a binding only when every one is present. The
 * binding holds no other state.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentCreateInvoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Button invoiceButtonCancel;

  @NonNull
  public final Button invoiceButtonCreate;

  @NonNull
  public final LinearLayout invoiceButtons;

  @NonNull
  public final LinearLayout invoiceTotal;

  @NonNull
  public final TextView invoiceTotalGesamt;

  @NonNull
  public final TextView invoiceTotalPrice;

  @NonNull
  public final RecyclerView productInfos;

  @NonNull
  public final RecyclerView products;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final Spinner spinnerFilter;

  /**
   * Private and reached only from bind after all eleven lookups succeed, so none of the NonNull
   * fields is ever null.
   */
  private FragmentCreateInvoiceBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Button invoiceButtonCancel, @NonNull Button invoiceButtonCreate,
      @NonNull LinearLayout invoiceButtons, @NonNull LinearLayout invoiceTotal,
      @NonNull TextView invoiceTotalGesamt, @NonNull TextView invoiceTotalPrice,
      @NonNull RecyclerView productInfos, @NonNull RecyclerView products,
      @NonNull LinearLayout searchContainer, @NonNull Spinner spinnerFilter) {
    this.rootView = rootView;
    this.divider = divider;
    this.invoiceButtonCancel = invoiceButtonCancel;
    this.invoiceButtonCreate = invoiceButtonCreate;
    this.invoiceButtons = invoiceButtons;
    this.invoiceTotal = invoiceTotal;
    this.invoiceTotalGesamt = invoiceTotalGesamt;
    this.invoiceTotalPrice = invoiceTotalPrice;
    this.productInfos = productInfos;
    this.products = products;
    this.searchContainer = searchContainer;
    this.spinnerFilter = spinnerFilter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params declared on the root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateInvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned for bind. Attaching is done
    // separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_invoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateInvoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed check breaks out of this block, past the return, to the throw with id still
    // naming the missing view.
    missingId: {
      // Lookups start with the divider and follow a fixed order. The first id that finds no view
      // stops the search, so later views are not checked and only that id is reported.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.invoice_button_cancel;
      Button invoiceButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (invoiceButtonCancel == null) {
        break missingId;
      }

      id = R.id.invoice_button_create;
      Button invoiceButtonCreate = ViewBindings.findChildViewById(rootView, id);
      if (invoiceButtonCreate == null) {
        break missingId;
      }

      id = R.id.invoice_buttons;
      LinearLayout invoiceButtons = ViewBindings.findChildViewById(rootView, id);
      if (invoiceButtons == null) {
        break missingId;
      }

      id = R.id.invoice_total;
      LinearLayout invoiceTotal = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotal == null) {
        break missingId;
      }

      id = R.id.invoice_total_gesamt;
      TextView invoiceTotalGesamt = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalGesamt == null) {
        break missingId;
      }

      id = R.id.invoice_total_price;
      TextView invoiceTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalPrice == null) {
        break missingId;
      }

      // Unlike its neighbours this id is camel case, so a failure here is reported as productInfos
      // rather than with underscores.
      id = R.id.productInfos;
      RecyclerView productInfos = ViewBindings.findChildViewById(rootView, id);
      if (productInfos == null) {
        break missingId;
      }

      id = R.id.products;
      RecyclerView products = ViewBindings.findChildViewById(rootView, id);
      if (products == null) {
        break missingId;
      }

      id = R.id.search_container;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.spinner_filter;
      Spinner spinnerFilter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFilter == null) {
        break missingId;
      }

      // All eleven views exist at this point. The root cast still requires a ConstraintLayout and
      // throws ClassCastException otherwise.
      return new FragmentCreateInvoiceBinding((ConstraintLayout) rootView, divider,
          invoiceButtonCancel, invoiceButtonCreate, invoiceButtons, invoiceTotal,
          invoiceTotalGesamt, invoiceTotalPrice, productInfos, products, searchContainer,
          spinnerFilter);
    }
    // Example: a layout without spinner_filter passes ten lookups and then throws with a message
    // ending in that id's package:id/spinner_filter name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
