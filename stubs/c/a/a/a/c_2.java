// Stand-in for the crash-reporting framework (not served), under the code's obfuscated name:
// a(Context, Kit...) registers and sets up the kits, a() gives the framework's logger.
// It keeps everything on the device and sends nothing anywhere.
package c.a.a.a;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public final class c_2 {

    private static final Logger log = LoggerFactory.getLogger("CrashReporting");

    private static volatile c_2 instance;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private c_2() {
    }

    /** Sets up the framework with the given kits; a later call replaces the earlier set-up. */
    public static c_2 a(Context context, Kit... kits) {
        final c_2 fabric = new c_2();
        for (Kit kit : kits) {
            fabric.register(kit);
        }
        instance = fabric;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : fabric.kits.values()) {
            kit.onSetUp(appContext);
        }
        return fabric;
    }

    public static Logger a() {
        return log;
    }

    /** The set-up kit of the given class, or null when the framework or that kit is not set up. */
    public static <T extends Kit> T kit(Class<T> type) {
        final c_2 fabric = instance;
        return fabric == null ? null : type.cast(fabric.kits.get(type));
    }

    private void register(Kit kit) {
        for (Kit part : kit.getKits()) {
            register(part);
        }
        kits.put(kit.getClass(), kit);
    }
}
