/*
 * Delivers a map-loaded notification with no arguments across Binder. The proxy a_3 sends only the
 * interface token under code 1 and waits for the reply. The stub a_2 attaches itself under the
 * same descriptor, checks the token and calls a. The reply carries just the no-exception header,
 * so an error reaches the caller only as an exception thrown from transact or readException.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface aw
  extends IInterface
{
  public abstract void a()
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements aw
  {
    public a_2()
    {
      // With the descriptor attached, a lookup by this name from the same process yields this
      // object instead of a proxy.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
        a();
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements aw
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
      public final void a()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
          this.a.transact(1, data, reply, 0);
          reply.readException();
          return;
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
