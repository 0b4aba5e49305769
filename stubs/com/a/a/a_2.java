// Stand-in for the crash-reporting suite's main kit (not served), under the code's obfuscated name:
// it joins the analytics, beta and core kits; d() gives the set-up instance, c_4 its core kit.
// a_3 is its builder, whose fields the app fills before building.
package com.a.a;

import android.content.Context;

import c.a.a.a.Kit;
import com.a.a.c.i;

import java.util.Arrays;
import java.util.Collection;

public class a_2 extends Kit {

    public final com.a.a.a.a_2 answers;

    public final com.a.a.b.c_2 beta;

    public final i c_4;

    public a_2(com.a.a.a.a_2 answers, com.a.a.b.c_2 beta, i core) {
        this.answers = answers;
        this.beta = beta;
        this.c_4 = core;
    }

    public static a_2 d() {
        final a_2 kit = c.a.a.a.c_2.kit(a_2.class);
        if (kit == null) {
            throw new IllegalStateException("Crash reporting is not set up");
        }
        return kit;
    }

    @Override
    protected Collection<? extends Kit> getKits() {
        return Arrays.asList(answers, beta, c_4);
    }

    @Override
    protected void onSetUp(Context context) {
    }

    public static class a_3 {

        public com.a.a.a.a_2 a;

        public com.a.a.b.c_2 b;

        public i c;

        public i.a_2 d;
    }
}
