/*
 * Two mutable global boolean switches, each false until some code assigns it.
 */
package flags;

public class FeatureFlags {

  public static boolean galbeRioEnabled;

  public static boolean debugEnabled;
}
