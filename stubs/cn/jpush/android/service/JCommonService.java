// Stand-in for the JPush SDK (not served by Maven Central; the real push service is not
// reachable here): only what this app calls. A service that does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
