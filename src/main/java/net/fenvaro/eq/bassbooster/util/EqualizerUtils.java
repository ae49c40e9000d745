package net.fenvaro.eq.bassbooster.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import net.fenvaro.eq.bassbooster.service.EQService;

/**
 * Binds a context to EQService. The token returned by bindToService is what unbindFromService
 * takes back.
 */
public class EqualizerUtils {

    public static class ServiceToken {
        Context mContext;
        ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Returns null when the service can't be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        if (context.bindService(new Intent(context, EQService.class), callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, callback);
        }
        return null;
    }

    // A null token, from a bind that failed, is ignored.
    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.mContext.unbindService(token.mConnection);
        }
    }
}
