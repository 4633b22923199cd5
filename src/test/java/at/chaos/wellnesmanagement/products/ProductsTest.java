/*
 * Exercises the products tab and the create and edit product forms on a launched MainActivity, and
 * also calls the two form view models' validate methods directly. setUp stores two live products
 * and one that is created and then deleted, so each listing check also shows that deleted products
 * stay hidden. openProducts sets the activity field that later helpers and assertions read. check
 * turns a validate call into a comparable string by resetting ShadowToast and reading the latest
 * toast.
 */
package at.chaos.wellnesmanagement.products;

import static at.chaos.wellnesmanagement.TestSupport.db;
import static at.chaos.wellnesmanagement.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.ui.create_product.CreateProductFragment;
import at.chaos.wellnesmanagement.ui.create_product.CreateProductViewModel;
import at.chaos.wellnesmanagement.ui.edit_product.EditProductFragment;
import at.chaos.wellnesmanagement.ui.edit_product.EditProductViewModel;
import at.chaos.wellnesmanagement.ui.products.ProductsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Null until openProducts runs; the add and edit tests read it to find the current fragment.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        // Sorted by name, Alpha Rabatt comes before Zeta Creme, so in every test row 0 is the
        // discount and row 1 is the creme.
        db().createProduct(new Product("Zeta Creme", "Rich", 12.5, ProductType.Creme, "C-1"), 3);
        db().createProduct(new Product("Alpha Rabatt", "", 10, ProductType.Discount, null), 1);
        Product gone = new Product("Beta", "old", 5, ProductType.Styling, "B-1");
        db().createProduct(gone, 2);
        // The product is deleted right after it is created, so it exists in storage but must never
        // appear in the non-deleted list.
        db().deleteProduct(gone);
    }

    private RecyclerView openProducts() {
        activity = TestSupport.launch();
        TestSupport.openTab(activity, R.id.navigation_products);
        // Returns the products RecyclerView of the fragment that is current after the tab switch.
        return TestSupport.current(activity).requireView().findViewById(R.id.products);
    }

    private static View row(RecyclerView list, int position) {
        // Returns null's itemView, and so throws, unless the position is currently laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void ok() {
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the dialog's result is applied before the test checks
        // it.
        idle();
    }

    /**
     * Only sets the field text without idling; the form reads the fields when submit is clicked.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private Product stored(String name) {
        // Matches the exact name among non-deleted products only, so it gives null after a product
        // is deleted or renamed.
        return db().getAllNonDeletedProducts("Name", true).stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void listsNonDeletedProductsByNameWithPriceCodeAndStock() {
        RecyclerView list = openProducts();

        // Two rows remain because the deleted Beta is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        String delete = TestSupport.context().getString(R.string.delete_product);
        // A discount row shows its price as a percentage and has no code or stock line; its code
        // was stored as null.
        assertEquals("Alpha Rabatt\n10.00 %\n" + delete, TestSupport.texts(row(list, 0)));
        // A creme row shows name, code, description, price in euros, stock and the delete label,
        // in that order.
        assertEquals("Zeta Creme\nC-1\nRich\n12.50 €\n3\n" + delete, TestSupport.texts(row(list, 1)));
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.product_inventory_image)).getDrawable());
    }

    @Test
    public void stockButtonStoresTheNewAmount() {
        RecyclerView list = openProducts();
        Product creme = stored("Zeta Creme");

        EditText amount = openStockDialog(list);
        assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType());
        // An empty amount shows the invalid-amount toast and leaves the stored stock at 3.
        amount.setText("");
        ok();
        assertEquals(text(R.string.please_enter_a_valid_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db().getAmount(creme.getId()).getAmount());

        openStockDialog(list).setText("7");
        ok();

        assertEquals(7, db().getAmount(creme.getId()).getAmount());
        // The row's stock button shows the new amount once the dialog has been confirmed.
        assertEquals("7", ((android.widget.Button) row(list, 1).findViewById(R.id.product_inventory_amount)).getText().toString());
    }

    /** Taps the Zeta Creme row's stock button; returns the dialog's amount field. */
    private static EditText openStockDialog(RecyclerView list) {
        // Row 1 is Zeta Creme in name order.
        row(list, 1).findViewById(R.id.product_inventory_amount).performClick();
        idle();
        return findEdit(TestSupport.dialog().getWindow().getDecorView());
    }

    private static EditText findEdit(View view) {
        // Depth-first search of the dialog's view tree: the first EditText found is returned, or
        // null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deleteAsksAndMarksTheProductDeleted() {
        RecyclerView list = openProducts();
        Product creme = stored("Zeta Creme");

        // Deleting first asks for confirmation; only the positive button applies it.
        row(list, 1).findViewById(R.id.product_delete).performClick();
        idle();
        assertTrue(TestSupport.texts(TestSupport.dialog()).contains(TestSupport.context().getString(R.string.are_you_sure_to_delete_the_product)));
        ok();

        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(stored("Zeta Creme"));
        // The product is only marked deleted: it is gone from the non-deleted list, but
        // getAllProducts still returns its id.
        assertTrue(db().getAllProducts("Name", true).stream().anyMatch(p -> p.getId().equals(creme.getId())));
    }

    @Test
    public void addButtonCreatesAProductWithStock() {
        // With both preferences on, the form shows the code field and the scanner image.
        TestSupport.put("pref_require_product_code", true);
        TestSupport.put("pref_enable_qr_code_scanner", true);
        openProducts();
        activity.findViewById(R.id.add_product).performClick();
        idle();
        View form = TestSupport.current(activity).requireView();
        assertTrue(TestSupport.current(activity) instanceof CreateProductFragment);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_code).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageView).getVisibility());

        Spinner spinner = form.findViewById(R.id.spinner_type);
        // In this form, spinner positions equal the type ordinals, unlike the till filter, which
        // has an extra first entry.
        spinner.setSelection(ProductType.Manicure.ordinal());
        idle();
        // The Manicure type hides the amount field and Styling shows it again.
        assertEquals(View.GONE, form.findViewById(R.id.et_amount).getVisibility());
        spinner.setSelection(ProductType.Styling.ordinal());
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_amount).getVisibility());

        type(form, R.id.et_name, "Wachs");
        type(form, R.id.et_price, "4.5");
        type(form, R.id.et_amount, "6");
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        // Submitting without the code that the preference requires shows a toast and keeps the
        // form open.
        assertEquals(TestSupport.context().getString(R.string.please_enter_a_valid_code), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.current(activity) instanceof CreateProductFragment);

        type(form, R.id.et_code, "W-9");
        form.findViewById(R.id.btn_submit).performClick();
        idle();

        Product wachs = stored("Wachs");
        assertEquals(ProductType.Styling, wachs.getType());
        assertEquals("W-9", wachs.getCode());
        assertEquals(6, db().getAmount(wachs.getId()).getAmount());
        assertTrue(TestSupport.current(activity) instanceof ProductsFragment);
        // After a valid submit, the list is shown again with three rows: the two seeded products
        // plus Wachs.
        assertEquals(3, ((RecyclerView) TestSupport.current(activity).requireView().findViewById(R.id.products)).getAdapter().getItemCount());
    }

    @Test
    public void tapOnARowEditsTheProductAsANewRow() {
        RecyclerView list = openProducts();
        Product old = stored("Zeta Creme");

        // Tapping a row opens the edit form, filled from the stored product and its stock.
        row(list, 1).performClick();
        idle();
        assertTrue(TestSupport.current(activity) instanceof EditProductFragment);
        View form = TestSupport.current(activity).requireView();
        assertEquals("Zeta Creme", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        // The price is shown as the raw double text "12.5", not formatted to two decimals.
        assertEquals("12.5", ((EditText) form.findViewById(R.id.et_price)).getText().toString());
        assertEquals("3", ((EditText) form.findViewById(R.id.et_amount)).getText().toString());
        assertEquals(ProductType.Creme.ordinal(), ((Spinner) form.findViewById(R.id.spinner_type)).getSelectedItemPosition());

        // A field left empty shows its message, and the form stays
        type(form, R.id.et_price, "");
        // No idle is needed here: the toast is read right after the click.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(text(R.string.please_enter_a_valid_price), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_price, "14");
        type(form, R.id.et_amount, "");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(text(R.string.please_enter_a_valid_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.current(activity) instanceof EditProductFragment);

        type(form, R.id.et_name, "Zeta Creme XL");
        type(form, R.id.et_amount, "9");
        form.findViewById(R.id.btn_submit).performClick();
        idle();

        assertTrue(TestSupport.current(activity) instanceof ProductsFragment);
        // Saving an edit stores a new product with a new id and marks the old one deleted. The
        // code C-1 carries over, and the listed count stays at 2.
        assertNull(stored("Zeta Creme"));
        assertTrue(db().getAllProducts("Name", true).stream().anyMatch(p -> p.getId().equals(old.getId())));
        Product edited = stored("Zeta Creme XL");
        assertFalse(edited.getId().equals(old.getId()));
        assertEquals(14.0, edited.getPrice(), 0.001);
        assertEquals("C-1", edited.getCode());
        assertEquals(9, db().getAmount(edited.getId()).getAmount());
        List<Product> shown = db().getAllNonDeletedProducts("Name", true);
        assertEquals(2, shown.size());
    }

    /** Runs validate and returns the toast it showed ("" for none), or "valid". */
    private static String check(java.util.function.Predicate<android.content.Context> validate) {
        // Reset so that a toast from an earlier check is not taken for this one.
        ShadowToast.reset();
        if (validate.test(TestSupport.context())) return "valid";
        String toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? "" : toast;
    }

    private static String text(int id) {
        return TestSupport.context().getString(id);
    }

    @Test
    public void createProductValidationRejectsEachBadField() {
        CreateProductViewModel model = new CreateProductViewModel();
        // Fields are checked in order: name, price, amount, code. A new model fails first on its
        // name.
        assertEquals(text(R.string.please_enter_a_valid_name), check(model::validate));
        model.setName("Wachs");
        model.setPrice("abc");
        // An unparsable price is rejected without a toast, while a negative price shows the price
        // toast.
        assertEquals("", check(model::validate));
        model.setPrice("-1");
        assertEquals(text(R.string.please_enter_a_valid_price), check(model::validate));
        // A price of 0 passes, and then an amount of "0" or "" fails with the amount toast.
        model.setPrice("0");
        model.setAmount("0");
        assertEquals(text(R.string.please_enter_a_valid_amount), check(model::validate));
        model.setAmount("");
        assertEquals(text(R.string.please_enter_a_valid_amount), check(model::validate));
        model.setAmount("x");
        // An unparsable amount is rejected without a toast.
        assertEquals("", check(model::validate));
        model.setAmount("2");
        // A null code is accepted until pref_require_product_code is set to true.
        model.setCode(null);
        assertEquals("valid", check(model::validate));
        TestSupport.put("pref_require_product_code", true);
        assertEquals(text(R.string.please_enter_a_valid_code), check(model::validate));
        model.setCode("W-1");
        assertEquals("valid", check(model::validate));
    }

    @Test
    public void editProductValidationRejectsEachBadField() {
        Product product = stored("Zeta Creme");
        // Built from the stored Zeta Creme and its stock, so it starts out valid.
        EditProductViewModel model = new EditProductViewModel(product, db().getAmount(product.getId()));
        assertEquals("valid", check(model::validate));
        model.setName("");
        assertEquals(text(R.string.please_enter_a_valid_name), check(model::validate));
        // Both an empty name and a null name are rejected.
        model.setName(null);
        assertEquals(text(R.string.please_enter_a_valid_name), check(model::validate));
        model.setName("Zeta");
        model.setPrice(-0.5);
        assertEquals(text(R.string.please_enter_a_valid_price), check(model::validate));
        // A price of 0 passes; an amount of 0 fails and an amount of 1 passes.
        model.setPrice(0);
        model.setAmount(0);
        assertEquals(text(R.string.please_enter_a_valid_amount), check(model::validate));
        model.setAmount(1);
        // An empty code passes until a code is required.
        model.setCode("");
        assertEquals("valid", check(model::validate));
        TestSupport.put("pref_require_product_code", true);
        assertEquals(text(R.string.please_enter_a_valid_code), check(model::validate));
        model.setCode("C-2");
        assertEquals("valid", check(model::validate));
    }
}
