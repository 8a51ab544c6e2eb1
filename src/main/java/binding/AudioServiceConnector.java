package binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import kr.co.obbelix.disclink.platinum.service.AudioService;

/**
 * The one connection to AudioService. Once the service is connected, the registered handler gets
 * message 0, which sets up the drive session on the bound service.
 */
public class AudioServiceConnector implements ServiceConnection {
    /**
     * Created when the class loads; every caller shares this one connection.
     */
    private static final AudioServiceConnector instance = new AudioServiceConnector();

    private AudioService service;
    private Handler handler;

    public static AudioServiceConnector getInstance() {
        return instance;
    }

    public void registerHandler(Handler handler) {
        // Only one handler is kept; registering another replaces it.
        this.handler = handler;
    }

    public AudioService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for the local binder of a service in the same process.
        service = ((AudioService.LocalBinder) binder).getService();
        // If no handler is registered yet, message 0 is not sent again later.
        if (handler != null) handler.sendEmptyMessage(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect getService returns null until the service connects again.
        service = null;
    }
}
