/*
 * Two mutable static boolean switches, one starting off and one on.
 */
package app.device;

public abstract class FeatureFlags {
    public static boolean active = false;
    
    public static boolean enabled = true;
}
