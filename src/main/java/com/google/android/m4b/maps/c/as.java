/*
 * Sends an info-window close event for a marker across a Binder boundary, with the same wire
 * layout as the click variant but its own descriptor string. The proxy a_3 writes the token and
 * the marker's binder and sends transaction 1. The stub a_2 verifies the token, converts the
 * binder back and calls a. Because the descriptor differs, a parcel built for another listener
 * fails enforceInterface here.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface as
  extends IInterface
{
  public abstract void a(com.google.android.m4b.maps.model.a.f marker)
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements as
  {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
        a(com.google.android.m4b.maps.model.a.f.a_2.a(data.readStrongBinder()));
        // The no-exception header must be written after the handler call, since the proxy's
        // readException reads it first.
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements as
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
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
          data.writeStrongBinder(marker != null ? marker.asBinder() : null);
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
