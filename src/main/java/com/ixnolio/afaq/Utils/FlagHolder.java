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
}
