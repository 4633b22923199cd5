/*
 * Empty final class in the point-of-sale models package, with no fields or methods.
 */
package at.chaos.wellnesmanagement.models.pos;

public final class Invoice$$ExternalSyntheticBackport0 {}
