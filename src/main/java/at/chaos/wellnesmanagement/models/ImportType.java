/*
 * Lists the two import modes, Manual and Latest, as plain constants.
 */
package at.chaos.wellnesmanagement.models;

public enum  ImportType {
    Manual,
    Latest
}
