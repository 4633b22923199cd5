/*
 * Lets ViewModelProvider build an InvoiceViewModel around the invoice the fragment loaded; other
 * requested classes are refused with an IllegalArgumentException.
 */
package at.chaos.wellnesmanagement.ui.invoice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import at.chaos.wellnesmanagement.models.Invoice;

public class InvoiceViewModelFactory implements ViewModelProvider.Factory {

    private final Invoice invoice;

    public InvoiceViewModelFactory(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Called only when the provider has no InvoiceViewModel for the fragment yet.
        if (modelClass.isAssignableFrom(InvoiceViewModel.class)) {
            @SuppressWarnings("unchecked")
            T t = (T) new InvoiceViewModel(invoice);
            return t;
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
