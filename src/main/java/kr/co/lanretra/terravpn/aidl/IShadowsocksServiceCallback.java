/*
 * Declares the callback the SSR service calls with state changes and with traffic rates and
 * totals. Stub lets an implementation return itself as its binder.
 */
package kr.co.lanretra.terravpn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Callback of the SSR service: state 1 connecting, 2 connected, 3 stopping, 4 stopped. */
public interface IShadowsocksServiceCallback extends IInterface {

    void stateChanged(int state, String profileName, String msg) throws RemoteException;

    /**
     * Arguments come as a tx/rx rate pair followed by a tx/rx total pair.
     */
    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
