/*
 * Holds three fixed integer identifiers, assigned once in the static initializer.
 */
package app.resources;

public final class ResourceIds {
  public static final int resourceIdOne;
  public static final int resourceIdTwo;
  public static final int resourceIdThree;

  static {
    resourceIdOne = 2130903100;
    resourceIdTwo = 2130903241;
    resourceIdThree = 2130903280;
  }
}
