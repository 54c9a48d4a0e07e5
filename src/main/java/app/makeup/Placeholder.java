/*
 * Empty class with no fields or methods.
 */
package app.makeup;

public class Placeholder {
}
