package sg.vallavio.laylio;

import android.app.Application;

import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDK;

/**
 * Starts the ad SDK with the app.
 */
public class LaylioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OblenoSDK.init(this, new OblenoSDKConfig());
    }
}
