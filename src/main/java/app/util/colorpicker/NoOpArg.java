/*
 * Empty type passed to PaintWrapper's constructor, which then ignores it.
 */
package app.util.colorpicker;

public class NoOpArg {

}
