package com.norletor.lib.Updater;

import java.util.HashMap;
import java.util.Map;

public enum InstallDelay {
    DELAY_NONE(0),
    DELAY_4_HOUR(1),
    DELAY_TONIGHT(2),
    DELAY_WEEKEND(3),
    DELAY_TOMORROW_NIGHT(4);

    /**
     * Holds the delay code, despite the field's name.
     */
    private final int channelValue;
    private static final Map<Integer, InstallDelay> typesByValue = new HashMap<>();

    static {
        for (InstallDelay model : InstallDelay.class.getEnumConstants()) {
            typesByValue.put(model.toInteger(), model);
        }
    }

    InstallDelay(int channelValue)
    {
        this.channelValue = channelValue;
    }

    public int toInteger() {
        return this.channelValue;
    }

    /**
     * Unknown codes fall back to DELAY_NONE instead of returning null.
     */
    public static InstallDelay fromInteger(int value) {
        InstallDelay installDelay = typesByValue.get(value);
        if (installDelay != null) {
            return installDelay;
        }
        return DELAY_NONE;
    }
}
