// Stand-in for an m4b maps SDK binder interface that the first commit's listener contracts (c/*.java) pass on
// (a renderer no registry serves): an indoor building. Only what those files call: the interface, and a_2.a(IBinder), which
// gives the local object or a proxy for the binder.
package com.google.android.m4b.maps.model.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface d_2 extends IInterface {
    abstract class a_2 extends Binder implements d_2 {
        public a_2() {
            attachInterface(this, d_2.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static d_2 a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(d_2.class.getName());
            if (local instanceof d_2) {
                return (d_2) local;
            }
            return new d_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
