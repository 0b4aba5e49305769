// Stand-in for an m4b maps SDK binder interface that the first commit's listener contracts (c/*.java) pass on
// (a renderer no registry serves): the map. Only what those files call: the interface, and a_2.a(IBinder), which
// gives the local object or a proxy for the binder.
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ac extends IInterface {
    abstract class a_2 extends Binder implements ac {
        public a_2() {
            attachInterface(this, ac.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ac a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(ac.class.getName());
            if (local instanceof ac) {
                return (ac) local;
            }
            return new ac() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
