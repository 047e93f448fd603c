// Stand-in for the device firmware's property helper android.os.SysProperties, which no registry
// serves: it hands on to android.os.SystemProperties.
package android.os;

public class SysProperties {

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static boolean setBoolean(String key, boolean value) {
        SystemProperties.set(key, Boolean.toString(value));
        return true;
    }
}
