/*
 * One int constant, set in a static initializer, so it is not inlined.
 */
package app.res;

public final class StringIds {
  public static final int mtrl_badge_content_description;

  static {
    mtrl_badge_content_description = 2131755010;
  }
}
