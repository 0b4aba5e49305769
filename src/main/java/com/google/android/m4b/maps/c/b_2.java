/*
 * Carries a map long-click position across Binder as transaction 1, with the same presence-flag
 * layout as the click listener but its own descriptor. The proxy a_3 writes the token, a 1 or 0
 * flag and the LatLng when present. The stub a_2 checks the token and reads the flag. When the
 * flag is non-zero it rebuilds the LatLng through LatLng.CREATOR, and then it calls a.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.model.LatLng;

public interface b_2 extends IInterface
{

  public static abstract class a_2 extends Binder
    implements b_2
  {

    public a_2()
    {
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapLongClickListener");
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
      // Unknown codes go to Binder.onTransact. Every other case either returns or breaks to the
      // read below, and only code 1 reaches that read.
      default:
        return super.onTransact(code, data, reply, flags);

      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
        return true;

      case 1:
        break;
      }
      data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
      LatLng latlng = null;
      if (0 != data.readInt())
      {
        latlng = LatLng.CREATOR.createFromParcel(data);
      }
      a(latlng);
      reply.writeNoException();
      return true;
    }

    static final class a_3
      implements b_2
    {

      @Override
      public final IBinder asBinder()
      {
        return a;
      }

      @Override
      public final void a(LatLng latlng)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
          if(latlng != null)
          {
            data.writeInt(1);
            latlng.writeToParcel(data, 0);
          } else
          {
            data.writeInt(0);
          }
          // After this synchronous call, readException rethrows any exception the stub wrote in
          // place of the no-exception header.
          a.transact(1, data, reply, 0);
          reply.readException();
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


  public abstract void a(LatLng latlng)
    throws RemoteException;
}
