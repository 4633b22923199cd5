/*
 * Mutable report row for one month with its revenue and payment fee; until set, the month is null
 * and both amounts are 0.0.
 */
package at.chaos.wellnesmanagement.models.reports;

public class RevenueOverview {

    private String Month;
    private double Revenue;
    private double PaymentFee;

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public double getRevenue() {
        return Revenue;
    }

    public void setRevenue(double revenue) {
        Revenue = revenue;
    }

    public double getPaymentFee() {
        return PaymentFee;
    }

    public void setPaymentFee(double paymentFee) {
        PaymentFee = paymentFee;
    }
}
