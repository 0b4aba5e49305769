// Stand-in for an m4b maps SDK binder interface that the first commit's listener contracts (c/*.java) pass on
// (a renderer no registry serves): a marker. Only what those files call: the interface, and a_2.a(IBinder), which
// gives the local object or a proxy for the binder.
package com.google.android.m4b.maps.model.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface f extends IInterface {
    abstract class a_2 extends Binder implements f {
        public a_2() {
            attachInterface(this, f.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static f a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(f.class.getName());
            if (local instanceof f) {
                return (f) local;
            }
            return new f() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
