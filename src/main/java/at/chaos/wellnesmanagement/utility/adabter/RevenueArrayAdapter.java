/*
 * Fills ListView rows with monthly revenue overviews. Each row shows the formatted month, the
 * revenue in euros and the payment fee in euros in parentheses, and a recycled row view is reused
 * when one is available.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.reports.RevenueOverview;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Formatter;

import java.util.List;
import java.util.Objects;

public class RevenueArrayAdapter extends ArrayAdapter<RevenueOverview> {

    public RevenueArrayAdapter(Context context, List<RevenueOverview> overviews) {
        // The resource id is 0 because getView inflates list_item_revenue itself instead of using
        // the base class's default row.
        super(context, 0, overviews);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        RevenueOverview overview = getItem(position);

        // A new view is inflated only when the list offers no recycled one; otherwise the existing
        // view's texts are overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_revenue, parent, false);

        TextView monthTextView = convertView.findViewById(R.id.item_month);
        TextView totalTextView = convertView.findViewById(R.id.item_total);
        TextView feeTextView = convertView.findViewById(R.id.item_fee);

        // requireNonNull throws if the list holds null at this position.
        monthTextView.setText(DateTimeParser.convertToRevenueOverviewDate(Objects.requireNonNull(overview).getMonth()));
        totalTextView.setText(Formatter.formatToTwoDigitDouble(overview.getRevenue(), "\u20ac"));
        // The leading space and the parentheses set the fee apart from the total shown beside it.
        feeTextView.setText(String.format(" (%s)", Formatter.formatToTwoDigitDouble(overview.getPaymentFee(), "\u20ac")));

        return convertView;
    }
}
