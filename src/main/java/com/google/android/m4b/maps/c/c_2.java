/*
 * Delivers a map-ready callback across Binder, passing a map object's binder as transaction 1. Its
 * static a(IBinder) turns a raw binder into a c_2: null yields null, and a binder whose local
 * interface under the descriptor is a c_2 yields that object, so same-process calls skip
 * parceling. Any other binder is wrapped in the proxy a_3. The stub a_2 attaches itself under the
 * descriptor so that this lookup can find it.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface c_2
  extends IInterface
{
  public abstract void a(ac map)
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements c_2
  {
    public a_2()
    {
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapReadyCallback");
    }

    public static c_2 a(IBinder binder)
    {
      if (binder == null)
        return null;
      // Example: a subclass of a_2 passed within its own process is returned directly, while a
      // binder from another process gets null here and falls through to a new proxy.
      IInterface localInterface = binder.queryLocalInterface("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
      if ((localInterface != null) && ((localInterface instanceof c_2)))
        return (c_2)localInterface;
      // Each call wraps the binder in a new proxy, and no proxy is cached.
      return new a_3(binder);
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
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
        a(ac.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements c_2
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
      public final void a(ac map)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
          data.writeStrongBinder(map != null ? map.asBinder() : null);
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
