package sg.vallavio.laylio;

import android.app.Application;

import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.c_2;

/**
 * Starts the ad SDK with the app.
 */
public class LaylioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.init(this, new OblenoSDKConfig());
    }
}
