// Stand-in for the m4b maps SDK's object wrapper (a renderer no registry serves), as the first commit's
// model/descriptor/BitmapDescriptorFactoryDelegate passes it on: a binder interface, nothing more.
package com.google.android.m4b.maps.wrapper;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
}
