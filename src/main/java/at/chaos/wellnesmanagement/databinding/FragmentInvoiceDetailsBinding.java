/*
 * Wraps the inflated invoice-details layout and hands out typed references to its 21 required
 * views, so callers never look views up by id themselves. Either inflate overload builds the view
 * tree and passes it to bind. bind finds each view under the root, in field order, and then calls
 * the private constructor, which only stores them. If any view is absent, bind throws instead of
 * returning a partial binding, so every public field is non-null once an instance exists. The root
 * itself must be a ConstraintLayout.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

/**
 * Immutable holder: all fields are final and set once by the private constructor, so a binding
 * stays tied to the one view tree it was built from.
 */
public final class FragmentInvoiceDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView createdAtDate;

  @NonNull
  public final TextView createdAtLabel;

  /**
   * A Guideline is a positioning aid with nothing drawn, yet bind still requires it like any other
   * view.
   */
  @NonNull
  public final Guideline guidelineVertical;

  @NonNull
  public final TextView invoiceDiscountAmountDiscount;

  @NonNull
  public final LinearLayout invoiceDiscountContainer;

  @NonNull
  public final TextView invoiceNumber;

  @NonNull
  public final TextView invoiceNumberLabel;

  @NonNull
  public final TextView invoiceTotalExcludingDiscount;

  @NonNull
  public final TextView invoiceTotalGesamt;

  @NonNull
  public final TextView invoiceTotalPrice;

  @NonNull
  public final ConstraintLayout invoiceValuesContainer;

  @NonNull
  public final TextView paymentFeeLabel;

  @NonNull
  public final TextView paymentFeeValue;

  @NonNull
  public final TextView paymentTypeLabel;

  @NonNull
  public final TextView paymentTypeValue;

  @NonNull
  public final Button print;

  @NonNull
  public final RecyclerView productinfos;

  @NonNull
  public final TextView steriProtocolId;

  @NonNull
  public final TextView steriProtocolIdLabel;

  @NonNull
  public final TextView taxLabel;

  @NonNull
  public final TextView taxValue;

  private FragmentInvoiceDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView createdAtDate, @NonNull TextView createdAtLabel,
      @NonNull Guideline guidelineVertical, @NonNull TextView invoiceDiscountAmountDiscount,
      @NonNull LinearLayout invoiceDiscountContainer, @NonNull TextView invoiceNumber,
      @NonNull TextView invoiceNumberLabel, @NonNull TextView invoiceTotalExcludingDiscount,
      @NonNull TextView invoiceTotalGesamt, @NonNull TextView invoiceTotalPrice,
      @NonNull ConstraintLayout invoiceValuesContainer, @NonNull TextView paymentFeeLabel,
      @NonNull TextView paymentFeeValue, @NonNull TextView paymentTypeLabel,
      @NonNull TextView paymentTypeValue, @NonNull Button print,
      @NonNull RecyclerView productinfos, @NonNull TextView steriProtocolId,
      @NonNull TextView steriProtocolIdLabel, @NonNull TextView taxLabel,
      @NonNull TextView taxValue) {
    this.rootView = rootView;
    this.createdAtDate = createdAtDate;
    this.createdAtLabel = createdAtLabel;
    this.guidelineVertical = guidelineVertical;
    this.invoiceDiscountAmountDiscount = invoiceDiscountAmountDiscount;
    this.invoiceDiscountContainer = invoiceDiscountContainer;
    this.invoiceNumber = invoiceNumber;
    this.invoiceNumberLabel = invoiceNumberLabel;
    this.invoiceTotalExcludingDiscount = invoiceTotalExcludingDiscount;
    this.invoiceTotalGesamt = invoiceTotalGesamt;
    this.invoiceTotalPrice = invoiceTotalPrice;
    this.invoiceValuesContainer = invoiceValuesContainer;
    this.paymentFeeLabel = paymentFeeLabel;
    this.paymentFeeValue = paymentFeeValue;
    this.paymentTypeLabel = paymentTypeLabel;
    this.paymentTypeValue = paymentTypeValue;
    this.print = print;
    this.productinfos = productinfos;
    this.steriProtocolId = steriProtocolId;
    this.steriProtocolIdLabel = steriProtocolIdLabel;
    this.taxLabel = taxLabel;
    this.taxValue = taxValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
   * until a caller adds it to a container.
   */
  @NonNull
  public static FragmentInvoiceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because it is then
   * dereferenced to add the root.
   */
  @NonNull
  public static FragmentInvoiceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching LayoutParams. Passing false makes inflate
    // return the inflated root rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_invoice_details, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation has the same end result as attaching in inflate, and
      // root still refers to the new view.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. Each lookup is checked in turn, so only the first
   * missing id is reported. A view found with the right id but the wrong class fails at the
   * assignment with a ClassCastException.
   */
  @NonNull
  public static FragmentInvoiceDetailsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error message.
    int id;
    // Every successful path returns from inside this labeled block. Leaving it through break is
    // the only way to reach the throw below.
    missingId: {
      id = R.id.created_at_date;
      // The search covers views below rootView and gives null when nothing there has the id. That
      // null is what triggers the break.
      TextView createdAtDate = ViewBindings.findChildViewById(rootView, id);
      if (createdAtDate == null) {
        break missingId;
      }

      id = R.id.created_at_label;
      TextView createdAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (createdAtLabel == null) {
        break missingId;
      }

      id = R.id.guideline_vertical;
      Guideline guidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical == null) {
        break missingId;
      }

      id = R.id.invoice_discount_amount_discount;
      TextView invoiceDiscountAmountDiscount = ViewBindings.findChildViewById(rootView, id);
      if (invoiceDiscountAmountDiscount == null) {
        break missingId;
      }

      id = R.id.invoice_discount_container;
      LinearLayout invoiceDiscountContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceDiscountContainer == null) {
        break missingId;
      }

      id = R.id.invoice_number;
      TextView invoiceNumber = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumber == null) {
        break missingId;
      }

      id = R.id.invoice_number_label;
      TextView invoiceNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberLabel == null) {
        break missingId;
      }

      id = R.id.invoice_total_excluding_discount;
      TextView invoiceTotalExcludingDiscount = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalExcludingDiscount == null) {
        break missingId;
      }

      // For example, if invoice_total_gesamt is absent, the ten earlier lookups succeed, id is set
      // here, the null check breaks out, and the message names this id.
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

      id = R.id.invoice_values_container;
      ConstraintLayout invoiceValuesContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceValuesContainer == null) {
        break missingId;
      }

      id = R.id.payment_fee_label;
      TextView paymentFeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (paymentFeeLabel == null) {
        break missingId;
      }

      id = R.id.payment_fee_value;
      TextView paymentFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (paymentFeeValue == null) {
        break missingId;
      }

      id = R.id.payment_type_label;
      TextView paymentTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeLabel == null) {
        break missingId;
      }

      id = R.id.payment_type_value;
      TextView paymentTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeValue == null) {
        break missingId;
      }

      id = R.id.print;
      Button print = ViewBindings.findChildViewById(rootView, id);
      if (print == null) {
        break missingId;
      }

      id = R.id.productinfos;
      RecyclerView productinfos = ViewBindings.findChildViewById(rootView, id);
      if (productinfos == null) {
        break missingId;
      }

      id = R.id.steri_protocol_id;
      TextView steriProtocolId = ViewBindings.findChildViewById(rootView, id);
      if (steriProtocolId == null) {
        break missingId;
      }

      id = R.id.steri_protocol_id_label;
      TextView steriProtocolIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (steriProtocolIdLabel == null) {
        break missingId;
      }

      id = R.id.tax_label;
      TextView taxLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxLabel == null) {
        break missingId;
      }

      id = R.id.tax_value;
      TextView taxValue = ViewBindings.findChildViewById(rootView, id);
      if (taxValue == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout's root is not a ConstraintLayout,
      // even when every child was found.
      return new FragmentInvoiceDetailsBinding((ConstraintLayout) rootView, createdAtDate,
          createdAtLabel, guidelineVertical, invoiceDiscountAmountDiscount,
          invoiceDiscountContainer, invoiceNumber, invoiceNumberLabel, invoiceTotalExcludingDiscount,
          invoiceTotalGesamt, invoiceTotalPrice, invoiceValuesContainer, paymentFeeLabel,
          paymentFeeValue, paymentTypeLabel, paymentTypeValue, print, productinfos, steriProtocolId,
          steriProtocolIdLabel, taxLabel, taxValue);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so callers never hold a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
