/*
 * Holds the invoice list shown by InvoicesFragment in LiveData and turns a row position into
 * navigation to the invoice destination. The invoice's id is passed as a string argument under
 * "InvoiceId".
 */
package at.chaos.wellnesmanagement.ui.invoices;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.utility.Navigator;

import java.util.ArrayList;
import java.util.List;

public class InvoicesViewModel extends ViewModel {

    private final MutableLiveData<List<Invoice>> invoices;

    public InvoicesViewModel() {
        invoices = new MutableLiveData<>();
        // An empty starting list keeps getValue() non-null before setInvoices is first called.
        invoices.setValue(new ArrayList<>());
    }

    public LiveData<List<Invoice>> getInvoices() {
        return invoices;
    }
    public void setInvoices(List<Invoice> invoices) {
        this.invoices.setValue(invoices);
    }
    public void navigateToDetailFragment(Context context, int position){
        Bundle bundle = new Bundle();
        // The position must be a valid index into the current list; for example, position 2 sends
        // the toString form of the third invoice's id.
        bundle.putString("InvoiceId", invoices.getValue().get(position).getId().toString());
        Navigator.navigateTo(context , R.id.navigation_invoice, bundle);
    }
}
