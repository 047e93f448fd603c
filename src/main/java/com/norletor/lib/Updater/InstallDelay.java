/*
 * Install delay choices keyed by integer. The static block fills a value-to-constant map once the
 * constants exist, and fromInteger falls back to DELAY_NONE for unmapped values, so fromInteger(7)
 * returns DELAY_NONE.
 */
package com.norletor.lib.Updater;

import java.util.HashMap;
import java.util.Map;

public enum InstallDelay {
    DELAY_NONE(0),
    DELAY_4_HOUR(1),
    DELAY_TONIGHT(2),
    DELAY_WEEKEND(3),
    DELAY_TOMORROW_NIGHT(4);

    private final int delayValue;
    private static final Map<Integer, InstallDelay> typesByValue = new HashMap<>();

    static {
        // If two constants shared a value, only the later one would stay reachable through the
        // map.
        for (InstallDelay model : InstallDelay.class.getEnumConstants()) {
            typesByValue.put(model.toInteger(), model);
        }
    }

    InstallDelay(int delayValue)
    {
        this.delayValue = delayValue;
    }

    public int toInteger() {
        return this.delayValue;
    }

    public static InstallDelay fromInteger(int value) {
        InstallDelay installDelay = typesByValue.get(value);
        if (installDelay != null) {
            return installDelay;
        }
        return DELAY_NONE;
    }
}
