/*
 * Defines a Binder remote interface whose seven methods each return an ObjectWrapper built from a
 * resource id, asset name, file name, path, bitmap, hue, or no argument. The abstract stub
 * registers itself under a descriptor string. In onTransact it maps each incoming transaction code
 * to one of those methods, reads that call's argument from the data parcel, and writes a
 * no-exception header followed by the result's binder to the reply. Subclasses supply the method
 * bodies; the stub only decodes calls and encodes replies.
 */
package com.google.android.m4b.maps.model.descriptor;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.wrapper.ObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
    public ObjectWrapper defaultMarker();
    public ObjectWrapper defaultMarkerWithHue(float param);
    public ObjectWrapper fromAsset(String name);
    public ObjectWrapper fromBitmap(Bitmap param);
    public ObjectWrapper fromFile(String name);
    public ObjectWrapper fromPath(String name);
    public ObjectWrapper fromResource(int resid);

    public static abstract class BitmapDescriptorFactoryDelegateStub extends Binder implements BitmapDescriptorFactoryDelegate {
        public BitmapDescriptorFactoryDelegateStub() {
            // Binding the descriptor lets a same-process queryLocalInterface return this object
            // directly; it must equal the string checked by every enforceInterface below.
            this.attachInterface(this, "com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 to 7 are a fixed wire contract that follows neither the declaration order nor
         * alphabetical order, e.g. code 4 is defaultMarker and code 6 is fromBitmap, so the
         * caller's proxy must use exactly this numbering.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch(code) {
            // This descriptor query carries no interface header, so it is answered without
            // enforceInterface.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                break;
            }
            case 1: {
                // Throws SecurityException when the parcel's header names a different interface,
                // before any argument is read.
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = fromResource(data.readInt());
                reply.writeNoException();
                // A null wrapper is sent as a null binder, so the caller receives null rather than
                // an error.
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 2: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = fromAsset(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 3: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = fromFile(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 4: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = defaultMarker();
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 5: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = defaultMarkerWithHue(data.readFloat());
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 6: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                Bitmap param = null;
                // The caller writes an int flag before the bitmap: 0 means null was passed and no
                // bitmap data follows, any other value means a parcelled Bitmap comes next.
                if(data.readInt() != 0) {
                    param = Bitmap.CREATOR.createFromParcel(data);
                }
                ObjectWrapper wrapper = fromBitmap(param);
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            case 7: {
                data.enforceInterface("com.google.android.m4b.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                ObjectWrapper wrapper = fromPath(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                break;
            }
            default:
                // Codes this stub does not know go to Binder's default handling, which returns
                // false for them.
                result = super.onTransact(code, data, reply, flags);
                break;
            }

            return result;
        }
    }
}
