/*
 * Carries two indoor-state callbacks over Binder: a no-argument notification sent as transaction
 * 1, and one that passes a building object's binder as transaction 2. The proxy a_3 writes the
 * interface token, any argument and the code. The stub a_2 dispatches on the code, checks the
 * token and calls the matching overload of a. Codes are tied to the call, not to declaration
 * order, so renumbering one side alone routes calls to the wrong overload.
 */
package com.google.android.m4b.maps.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface aq
  extends IInterface
{
  public abstract void a(com.google.android.m4b.maps.model.a.d_2 building)
    throws RemoteException;

  public abstract void a()
    throws RemoteException;

  public static abstract class a_2 extends Binder
    implements aq
  {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
        a();
        reply.writeNoException();
        break;
      // Code 2 carries one strong binder after the token, and the model-side a_2.a helper turns it
      // back into an object before the handler runs.
      case 2:
        data.enforceInterface("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
        a(com.google.android.m4b.maps.model.a.d_2.a_2.a(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 1598968902:
        reply.writeString("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    static final class a_3
      implements aq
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
      public final void a(com.google.android.m4b.maps.model.a.d_2 building)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          // A null argument is sent as a null binder rather than skipped, so the stub always finds
          // one binder slot to read.
          data.writeStrongBinder(building != null ? building.asBinder() : null);
          this.a.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void a()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          this.a.transact(1, data, reply, 0);
          reply.readException();
          // The finally block still recycles both parcels after this return.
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
