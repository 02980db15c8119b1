// Stand-in for the React Native app that hosts the Alice module (a host program, not rebuilt): an Application that
// is a ReactApplication, so that the module's ReactActivity trampolines (CommandAddSelfieActivity & co.) can be
// created. Its ReactNativeHost registers the Alice package and loads no JavaScript bundle.
package host;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.tallelia.AlicePackage;

import java.util.Collections;
import java.util.List;

public class ReactHostApplication extends Application implements ReactApplication {
    private final ReactNativeHost host = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new AlicePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }
}
