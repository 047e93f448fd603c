package com.norletor.lib.Updater;

//!!!!!!!!!!!NOTE: UNKNOWN value have to have always -1 and it shoudl be outside of the list of available channels!!!!!!!!!
public enum Channel {
    STABLE(0), BETA(1), ALPHA(2), UNKNOWN(-1);

    private final int channelValue;
    /**
     * Index i must hold the channel whose value is i. UNKNOWN is left out, so -1 and out-of-range
     * values map to UNKNOWN.
     */
    private static final Channel[] typesByValue = new Channel[] { STABLE, BETA, ALPHA};

    Channel(int channelValue)
    {
        this.channelValue = channelValue;
    }

    public int getIntegerValue() {
        return this.channelValue;
    }

    public static Channel fromInteger(int value) {
        if (value >= 0 && value < typesByValue.length) {
            return typesByValue[value];
        }
        return UNKNOWN;
    }

    /**
     * Lower value means more stable. UNKNOWN (-1) compares as more stable than every listed
     * channel.
     */
    public boolean isMoreStableThan(Channel other) {
        return channelValue < other.channelValue;
    }
}
