// Stand-in for an m4b maps SDK binder interface that the first commit's listener contracts (c/*.java) pass on
// (a renderer no registry serves): an object wrapper. Only what those files call: the interface, and a_2.a(IBinder), which
// gives the local object or a proxy for the binder.
package com.google.android.m4b.maps.cx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface b_2 extends IInterface {
    abstract class a_2 extends Binder implements b_2 {
        public a_2() {
            attachInterface(this, b_2.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static b_2 a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(b_2.class.getName());
            if (local instanceof b_2) {
                return (b_2) local;
            }
            return new b_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
