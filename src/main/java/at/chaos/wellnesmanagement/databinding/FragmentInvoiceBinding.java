/*
 * Binds the fragment_invoice layout, whose root is a CardView holding four TextViews and two
 * ImageViews, and exposes them as typed final fields. inflate builds the tree and passes it to
 * bind. bind checks the six children in a fixed order before wrapping them. The card itself is
 * never searched for: the root view doubles as invoiceCard, so that field and getRoot return the
 * same object.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentInvoiceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView, exposed as a public field so callers can reach the card without
   * calling getRoot.
   */
  @NonNull
  public final CardView invoiceCard;

  @NonNull
  public final TextView invoiceDate;

  @NonNull
  public final ImageView invoiceImage;

  @NonNull
  public final TextView invoiceNumber;

  @NonNull
  public final ImageView invoiceQuickPrint;

  @NonNull
  public final TextView invoiceSteriProtocolId;

  @NonNull
  public final TextView invoiceTotal;

  /**
   * Private and reached only from bind once all six child lookups succeed, so every NonNull field
   * holds a view.
   */
  private FragmentInvoiceBinding(@NonNull CardView rootView, @NonNull CardView invoiceCard,
      @NonNull TextView invoiceDate, @NonNull ImageView invoiceImage,
      @NonNull TextView invoiceNumber, @NonNull ImageView invoiceQuickPrint,
      @NonNull TextView invoiceSteriProtocolId, @NonNull TextView invoiceTotal) {
    this.rootView = rootView;
    this.invoiceCard = invoiceCard;
    this.invoiceDate = invoiceDate;
    this.invoiceImage = invoiceImage;
    this.invoiceNumber = invoiceNumber;
    this.invoiceQuickPrint = invoiceQuickPrint;
    this.invoiceSteriProtocolId = invoiceSteriProtocolId;
    this.invoiceTotal = invoiceTotal;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params declared on the card root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the card itself for bind. It is added to the
    // parent only on request, and the parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_invoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Casting the root first means a root that is not a CardView fails with ClassCastException
      // before any child lookup.
      CardView invoiceCard = (CardView) rootView;

      id = R.id.invoice_date;
      TextView invoiceDate = ViewBindings.findChildViewById(rootView, id);
      if (invoiceDate == null) {
        break missingId;
      }

      id = R.id.invoice_image;
      ImageView invoiceImage = ViewBindings.findChildViewById(rootView, id);
      if (invoiceImage == null) {
        break missingId;
      }

      id = R.id.invoice_number;
      TextView invoiceNumber = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumber == null) {
        break missingId;
      }

      // If invoice_quick_print is absent, the date, image and number lookups have succeeded and id
      // now holds R.id.invoice_quick_print. The exception names that id, and the last two views
      // are never looked up.
      id = R.id.invoice_quick_print;
      ImageView invoiceQuickPrint = ViewBindings.findChildViewById(rootView, id);
      if (invoiceQuickPrint == null) {
        break missingId;
      }

      id = R.id.invoice_steri_protocol_id;
      TextView invoiceSteriProtocolId = ViewBindings.findChildViewById(rootView, id);
      if (invoiceSteriProtocolId == null) {
        break missingId;
      }

      id = R.id.invoice_total;
      TextView invoiceTotal = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotal == null) {
        break missingId;
      }

      return new FragmentInvoiceBinding((CardView) rootView, invoiceCard, invoiceDate, invoiceImage,
          invoiceNumber, invoiceQuickPrint, invoiceSteriProtocolId, invoiceTotal);
    }
    // getResourceName turns the id left in id into a package:id/name string so the message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
