/*
 * Sends an info-window click event for a marker across a Binder boundary. The proxy a_3 writes the
 * interface token and the marker's binder (or null) and makes a blocking transaction 1. The stub
 * a_2 checks the token, rebuilds the marker from the binder and calls a. A transport failure, or
 * any exception written by the stub, surfaces in the caller through transact or readException.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ar
  extends IInterface
{
  public abstract void a(com.google.android.m4b.maps.model.a.f marker)
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements ar
  {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
        a(com.google.android.m4b.maps.model.a.f.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements ar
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
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
          data.writeStrongBinder(marker != null ? marker.asBinder() : null);
          // Flags 0 make this a two-way call: the thread waits for the reply, and readException
          // then checks it for an error written by the receiving side.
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
