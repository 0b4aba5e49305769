/*
 * Asks a marker-click handler across Binder whether it consumed the click, returning a boolean.
 * The proxy a_3 writes the token and the marker's binder, sends transaction 1 and, after
 * readException, reads an int result. The stub a_2 checks the token and calls a with the rebuilt
 * marker. It then writes the no-exception header followed by the result as 1 or 0.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface d_2 extends IInterface
{

  public static abstract class a_2 extends Binder
    implements d_2
  {

    public a_2()
    {
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnMarkerClickListener");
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
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);

      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
        return true;

      case 1:
        break;
      }
      data.enforceInterface("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
      boolean consumed = a(com.google.android.m4b.maps.model.a.f.a_2.a(data.readStrongBinder()));
      reply.writeNoException();
      // The result goes after writeNoException, because the proxy reads the header first and the
      // int second. Example: a returns true, 1 is written, and the proxy's readInt gives 1, so its
      // a returns true.
      int result = 0;
      if(consumed)
        result = 1;
      reply.writeInt(result);
      return true;
    }

    static final class a_3
      implements d_2
    {

      @Override
      public final IBinder asBinder()
      {
        return a;
      }

      @Override
      public final boolean a(com.google.android.m4b.maps.model.a.f marker)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
          IBinder ibinder = null;
          if(marker != null)
            ibinder = marker.asBinder();
          data.writeStrongBinder(ibinder);
          a.transact(1, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      private IBinder a;

      a_3(IBinder remote)
      {
        a = remote;
      }
    }
  }


  public abstract boolean a(com.google.android.m4b.maps.model.a.f marker)
    throws RemoteException;
}
