/*
 * Declares the binder interface of the SSR service: callback registration plus a use call that
 * takes a profile id. Stub attaches itself under DESCRIPTOR so that asInterface can find it by the
 * same string.
 */
package kr.co.lanretra.terravpn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The SSR service as bound by ServiceBoundContext. use(id) runs that stored profile; use(-1) stops. */
public interface IShadowsocksService extends IInterface {

    void registerCallback(IShadowsocksServiceCallback callback) throws RemoteException;

    void unregisterCallback(IShadowsocksServiceCallback callback) throws RemoteException;

    void use(int profileId) throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksService {
        private static final String DESCRIPTOR = "kr.co.lanretra.terravpn.aidl.IShadowsocksService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShadowsocksService asInterface(IBinder binder) {
            // Returns only a local Stub. queryLocalInterface gives null for a binder from another
            // process, and a null binder also gives null.
            return binder == null ? null : (IShadowsocksService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
