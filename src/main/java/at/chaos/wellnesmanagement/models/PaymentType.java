/*
 * How an invoice was paid, stored by constant name in Invoice rows.
 */
package at.chaos.wellnesmanagement.models;

public enum PaymentType {
    Cash,
    Card
}
