/*
 * Carries a single ground-overlay click callback across a Binder boundary. The proxy a_3 packs the
 * interface token and the overlay argument's binder into a parcel and sends transaction 1. The
 * stub a_2 receives that parcel, checks the token, rebuilds the argument from the binder and calls
 * its own a. Both sides must agree on code 1 and on the descriptor string, or enforceInterface
 * rejects the call.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ap
  extends IInterface
{
  public abstract void a(com.google.android.m4b.maps.model.a.c_2 groundOverlay)
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements ap
  {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        // Throws SecurityException if the caller's token differs from this descriptor, before any
        // argument is read.
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
        a(com.google.android.m4b.maps.model.a.c_2.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        break;
      // IBinder.INTERFACE_TRANSACTION: a descriptor query is answered with the name alone, with no
      // token check and no no-exception header.
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements ap
    {
      private IBinder a;

      a_3(IBinder remote)
      {
        this.a = remote;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.a;
      }

      @Override
      public final void a(com.google.android.m4b.maps.model.a.c_2 groundOverlay)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
          data.writeStrongBinder(groundOverlay != null ? groundOverlay.asBinder() : null);
          this.a.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
