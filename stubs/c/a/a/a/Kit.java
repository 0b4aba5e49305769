// Stand-in for the crash-reporting framework's kit base class (not served; the code never names
// it): a part that the framework (c_2) sets up with the application context.
package c.a.a.a;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

public abstract class Kit {

    /** Called once by c_2.a(Context, Kit...) after every kit is registered. */
    protected abstract void onSetUp(Context context);

    /** The kits this kit is made of; they are registered and set up before it. */
    protected Collection<? extends Kit> getKits() {
        return Collections.emptyList();
    }
}
