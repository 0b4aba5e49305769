/*
 * Carries location updates across a Binder boundary in two forms: transaction 1 passes a wrapper
 * object's binder, and transaction 2 passes a Location value flattened into the parcel. The proxy
 * a_3 picks the code according to which overload of a is called. The stub a_2 registers itself
 * under the descriptor in its constructor, and its onTransact reads the matching payload and calls
 * the same overload. Case 2 only breaks out of the switch, so its work is done by the code that
 * follows.
 */
package com.google.android.m4b.maps.c;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface au extends IInterface
{

  public static abstract class a_2 extends Binder
    implements au
  {

    public a_2()
    {
      // Registering the descriptor lets queryLocalInterface on this binder return the object
      // itself within its own process.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnLocationChangeListener");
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
        reply.writeString("com.google.android.m4b.maps.internal.IOnLocationChangeListener");
        return true;

      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnLocationChangeListener");
        a(com.google.android.m4b.maps.cx.b_2.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        return true;

      case 2:
        break;
      }
      data.enforceInterface("com.google.android.m4b.maps.internal.IOnLocationChangeListener");
      Location location = null;
      // A leading int flags presence: 0 means the sender passed null, so no Location bytes follow
      // and the handler gets null; any non-zero value means a full Location follows.
      if(data.readInt() != 0)
      {
        location = Location.CREATOR.createFromParcel(data);
      }
      a(location);
      reply.writeNoException();
      return true;
    }

    static final class a_3
      implements au
    {

      @Override
      public final IBinder asBinder()
      {
        return a;
      }

      @Override
      public final void a(com.google.android.m4b.maps.cx.b_2 wrapper)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnLocationChangeListener");
          IBinder ibinder = null;
          if(wrapper != null)
            ibinder = wrapper.asBinder();
          data.writeStrongBinder(ibinder);
          a.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void a(Location location)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnLocationChangeListener");
          // Writes 1 and then the Location, or 0 alone. For null only a four-byte int follows the
          // token, which matches the stub's presence check.
          if(location != null)
          {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else
          {
            data.writeInt(0);
          }
          a.transact(2, data, reply, 0);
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


  public abstract void a(Location location)
    throws RemoteException;

  public abstract void a(com.google.android.m4b.maps.cx.b_2 wrapper)
    throws RemoteException;
}
