package com.ixnolio.afaq.Utils;

/**
 * Mutable boolean holder. The no-argument constructor starts it disabled.
 */
public class FlagHolder {
    protected boolean enabled;

    public FlagHolder() {
    }

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The flag is the item's showed state; isShowed and isViewed read it, and setShowed,
     * setViewed and setSaved write it.
     */
    public boolean isShowed() {
        return enabled;
    }

    public void setShowed(boolean showed) {
        this.enabled = showed;
    }

    public boolean isViewed() {
        return enabled;
    }

    public void setViewed(boolean viewed) {
        this.enabled = viewed;
    }

    public void setSaved(boolean saved) {
        this.enabled = saved;
    }
}
