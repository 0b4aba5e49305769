// Stand-in for the crash-reporting suite's beta-distribution kit (not served), under the code's
// obfuscated name. Nothing in the app uses it, so its set-up does nothing.
package com.a.a.b;

import android.content.Context;

import c.a.a.a.Kit;

public class c_2 extends Kit {

    @Override
    protected void onSetUp(Context context) {
    }
}
