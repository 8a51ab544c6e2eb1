package base;

import android.app.Application;

/**
 * Base of the app's Application class (HLDS); HLDS does the app's start-up work in onCreate.
 */
public class BaseApplication extends Application {
}
