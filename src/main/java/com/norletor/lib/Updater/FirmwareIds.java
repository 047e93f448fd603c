/*
 * Integer firmware ids for hardware components, and the class constants they fall into, joined
 * only by getClassType's switch. Ids are not grouped into numeric ranges by class, so class
 * membership cannot be derived from the value itself and must be read from the switch. ID_INVALID
 * and any unlisted id map to CLASS_OTHER.
 */
package com.norletor.lib.Updater;

/**
 * System-wide firmware ids.
 * id values are not duplicated, even across classes.
 */
public final class FirmwareIds  {

    /**
     * Not listed in getClassType, so it resolves to CLASS_OTHER.
     */
    public static final int ID_INVALID = 0;

    // first firmware class (touch trackers)
    public static final int ID_GEN5_TOUCH = 1;
    /**
     * Ids within a class are not contiguous: the touch ids are 1, 3, 8, 12, 16 and 21.
     */
    public static final int ID_BSQ_TOUCH = 3;
    public static final int ID_CASPER_TOUCH = 8;
    public static final int ID_DRAGON_TOUCH = 12;
    public static final int ID_SMART_VENDOR_TOUCH = 16;
    public static final int ID_MOOSE_TOUCH = 21;

    // second firmware class
    public static final int ID_GEN5_SCALAR = 2;
    public static final int ID_BSQ_SCALAR = 4;

    // third firmware class
    public static final int ID_BSQ_PEN_TRAY = 5;
    public static final int ID_CASPER_PEN_TRAY = 10;
    public static final int ID_DRAGON_EMR = 11;
    /**
     * This is the highest id in use, and every value from 0 through 33 is taken, so a new id needs
     * a value of 34 or above to stay unique.
     */
    public static final int ID_SMART_PENTRAY = 33;

    // fourth firmware class
    public static final int ID_BSQ_MCU = 6;
    public static final int ID_CASPER_MCU = 9;
    public static final int ID_DRAGON_MCU = 13;

    // EC Slot/MX (AM50) firmware class
    public static final int ID_AM50_EC_SLOT = 7;

    // dragon home button
    public static final int ID_DRAGON_HOME_BUTTON = 14;

    // Pen
    public static final int ID_SMART_PEN = 15;

    // Small Boards
    public static final int ID_DRAGON_FL7102_TYPE_C1 = 17;
    public static final int ID_DRAGON_EP9461_USB1 = 18;
    public static final int ID_DRAGON_EP9461_USB2 = 19;
    public static final int ID_DRAGON_PS186_TYPE_C = 20;
    public static final int ID_MOOSE_IT66311_PC = 22;
    public static final int ID_MOOSE_IT66311_HDMI = 23;
    public static final int ID_MOOSE_LT8711_15W = 24;
    public static final int ID_MOOSE_LT8711_30W = 25;
    public static final int ID_MOOSE_RTD2172 = 26;
    public static final int ID_MOOSE_RTS5450 = 27;
    /**
     * Small-board ids skip 28, which belongs to the microphone class.
     */
    public static final int ID_MOOSE_LT8711_65W = 29;

    // Microphones
    public static final int ID_HARMAN_MIC_ARRAY = 28;
    public static final int ID_MOOSE_RK3308HS = 30;
    public static final int ID_MOOSE_RK3308B = 31;

    // Slim Sensor
    public static final int ID_MOOSE_SRSM_SENSOR = 32;


    /** @see #getClassType(int) */
    public static final int CLASS_OTHER = 0;
    /**
     * Class constants are numbered separately from the ids, so CLASS_OTHER and ID_INVALID both
     * being 0, or CLASS_TOUCH and ID_GEN5_TOUCH both being 1, carries no meaning.
     */
    public static final int CLASS_TOUCH = 1;
    public static final int CLASS_SCALAR = 2;
    public static final int CLASS_PEN_TRAY = 3;
    public static final int CLASS_MCU = 4;
    public static final int CLASS_EC_SLOT = 5;
    public static final int CLASS_HOME_BUTTON = 6;
    public static final int CLASS_PEN = 7;
    public static final int CLASS_SMALL_BOARD = 8;
    public static final int CLASS_MICROPHONE = 9;
    public static final int CLASS_SENSOR = 10;


    /**
     * Return the class type of this id.
     */
    public static int getClassType(int firmwareId) {
        // A switch rejects duplicate case labels at compile time, so the ids listed here are
        // guaranteed distinct; an id missing from every case falls through to CLASS_OTHER. For
        // example, 29 (ID_MOOSE_LT8711_65W) returns CLASS_SMALL_BOARD, which is 8.
        switch (firmwareId) {
            case ID_GEN5_TOUCH:
            case ID_BSQ_TOUCH:
            case ID_CASPER_TOUCH:
            case ID_DRAGON_TOUCH:
            case ID_SMART_VENDOR_TOUCH:
            case ID_MOOSE_TOUCH:
                return CLASS_TOUCH;
            case ID_BSQ_SCALAR:
            case ID_GEN5_SCALAR:
                return CLASS_SCALAR;
            case ID_BSQ_PEN_TRAY:
            case ID_CASPER_PEN_TRAY:
            case ID_DRAGON_EMR:
            case ID_SMART_PENTRAY:
                return CLASS_PEN_TRAY;
            case ID_BSQ_MCU:
            case ID_CASPER_MCU:
            case ID_DRAGON_MCU:
                return CLASS_MCU;
            case ID_AM50_EC_SLOT:
                return CLASS_EC_SLOT;
            case ID_DRAGON_HOME_BUTTON:
                return CLASS_HOME_BUTTON;
            case ID_SMART_PEN:
                return CLASS_PEN;
            case ID_DRAGON_FL7102_TYPE_C1:
            case ID_DRAGON_EP9461_USB1:
            case ID_DRAGON_EP9461_USB2:
            case ID_DRAGON_PS186_TYPE_C:
            case ID_MOOSE_IT66311_PC:
            case ID_MOOSE_IT66311_HDMI:
            case ID_MOOSE_LT8711_15W:
            case ID_MOOSE_LT8711_30W:
            case ID_MOOSE_RTD2172:
            case ID_MOOSE_RTS5450:
            case ID_MOOSE_LT8711_65W:
                return CLASS_SMALL_BOARD;
            case ID_HARMAN_MIC_ARRAY:
            case ID_MOOSE_RK3308HS:
            case ID_MOOSE_RK3308B:
                return CLASS_MICROPHONE;
            case ID_MOOSE_SRSM_SENSOR:
                return CLASS_SENSOR;
        }
        // Reached for 0, for negative values and for any id added without a case above.
        return CLASS_OTHER;
    }
}
