// Stand-in for the crash-reporting suite's usage-analytics kit (not served), under the code's
// obfuscated name. Nothing in the app records events with it, so its set-up does nothing.
package com.a.a.a;

import android.content.Context;

import c.a.a.a.Kit;

public class a_2 extends Kit {

    @Override
    protected void onSetUp(Context context) {
    }
}
