/*
 * Wraps a Context so that a screen can bind to the VPN service and receive its callbacks.
 * attachService stores the callback and starts binding, onServiceConnected keeps the service
 * interface, and registerCallback hands the callback over at most once per connection.
 * onServiceDisconnected and detachService both clear that state, so the next connection registers
 * again.
 */
package kr.co.lanretra.terravpn.shadowsocksr;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import kr.co.lanretra.terravpn.aidl.IShadowsocksService;
import kr.co.lanretra.terravpn.aidl.IShadowsocksServiceCallback;

/**
 * A context bound to the SSR VPN service. attachService binds it; the callback is handed to the
 * service by registerCallback, at once when bound, else as soon as the binding connects.
 * detachService takes the callback back and unbinds.
 */
public class ServiceBoundContext extends ContextWrapper {

    private IShadowsocksService bgService;
    private IShadowsocksServiceCallback callback;
    /**
     * Keeps registerCallback from registering a second time on the same connection.
     */
    private boolean callbackRegistered = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bgService = IShadowsocksService.Stub.asInterface(service);
            registerCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service's process has gone away; clearing the flag lets the next
            // onServiceConnected register the callback again.
            bgService = null;
            callbackRegistered = false;
        }
    };

    public ServiceBoundContext(Context base) {
        super(base);
    }

    public void attachService(IShadowsocksServiceCallback callback) {
        this.callback = callback;
        // Binds only when no service is held. While already bound, the new callback is stored but
        // is handed over only when registerCallback next runs, and not at all if a registration is
        // already on record.
        if (bgService == null) {
            bindService(new Intent(this, ShadowsocksVpnService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void registerCallback() {
        if (bgService != null && callback != null && !callbackRegistered) {
            try {
                bgService.registerCallback(callback);
                callbackRegistered = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void detachService() {
        // Unregisters only when a registration is on record.
        if (bgService != null && callbackRegistered) {
            try {
                bgService.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when unregistering threw, so a later attachService starts from a clean
        // state.
        callbackRegistered = false;
        bgService = null;
        // attachService must have bound this connection first; unbinding a connection that was
        // never bound throws IllegalArgumentException.
        unbindService(connection);
    }

    public IShadowsocksService getBgService() {
        return bgService;
    }
}
