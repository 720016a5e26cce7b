/*
 * Shares one static on/off flag across every instance of this class.
 */
package me.garleren.relationtpa;

public class FacEnabled {
    /**
     * Static, so a value set through any instance is read by all others.
     */
    private static boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        FacEnabled.enabled = enabled;
    }
}
