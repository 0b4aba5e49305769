/*
 * Carries a map click position across Binder as transaction 1. The proxy a_3 writes the interface
 * token, a presence int and, if the position is non-null, the LatLng's own parcel form. The stub
 * a_2, registered under the descriptor by its constructor, reads these in the same order and calls
 * a. Any change to the write order on one side must be mirrored on the other.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.model.LatLng;

public interface av extends IInterface
{

  public static abstract class a_2 extends Binder
    implements av
  {

    public a_2()
    {
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapClickListener");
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
        reply.writeString("com.google.android.m4b.maps.internal.IOnMapClickListener");
        return true;

      // Code 1 exits the switch here, and the code that follows reads the position.
      case 1:
        break;
      }
      data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapClickListener");
      LatLng latlng = null;
      // Example: a proxy call with null writes 0, so this test fails, CREATOR is not used and a
      // receives null.
      if (0 != data.readInt())
      {
        latlng = LatLng.CREATOR.createFromParcel(data);
      }
      a(latlng);
      reply.writeNoException();
      return true;
    }

    static final class a_3
      implements av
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
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapClickListener");
          if(latlng != null)
          {
            data.writeInt(1);
            latlng.writeToParcel(data, 0);
          } else
          {
            data.writeInt(0);
          }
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
