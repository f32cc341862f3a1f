/*
 * Two constant id arrays of one and thirteen entries; the final fields do not stop their elements
 * from being changed.
 */
package app.util;

public final class AttrIds {

  public static final int[] colorAttr = {2130969027};

  public static final int[] pickerAttrs = {
    2130968618,
    2130968619,
    2130968689,
    2130968880,
    2130969036,
    2130969143,
    2130969144,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969540
  };
}
