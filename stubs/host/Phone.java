package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * 替身：手机系统一侧。Robolectric 只记录 startService 和被点击的服务 PendingIntent，
 * 这里把记录下的服务依次真正运行，并投递广播，直到没有剩下的。
 */
public class Phone {

    public static void runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // A new service runs per intent with startId 0, while Android reuses a running service
            // and increments startId.
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
