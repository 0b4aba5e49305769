/*
 * Sends an info-window long-click event for a marker over Binder. A call to a_3.a packs the
 * descriptor token and the marker's binder into a parcel and sends code 1. On the receiving side,
 * a_2.onTransact checks the token, rebuilds the marker and calls the subclass's a. Parcels come
 * from Parcel.obtain's pool and are returned through recycle.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface at
  extends IInterface
{
  public abstract void a(com.google.android.m4b.maps.model.a.f marker)
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements at
  {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnInfoWindowLongClickListener");
        a(com.google.android.m4b.maps.model.a.f.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnInfoWindowLongClickListener");
        break;
      default:
        // Any other code goes to Binder.onTransact, which handles the remaining framework codes
        // and returns false for codes it does not know.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements at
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
      public final void a(com.google.android.m4b.maps.model.a.f marker)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnInfoWindowLongClickListener");
          data.writeStrongBinder(marker != null ? marker.asBinder() : null);
          this.a.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
