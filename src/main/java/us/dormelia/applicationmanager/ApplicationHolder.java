/*
 * Holds one Application reference in a shared holder: Companion.getOrCreate creates the holder on
 * its first call and returns that same holder afterwards, and callers set and read the Application
 * through it. getApplication returns null until setApplication is called.
 */
package us.dormelia.applicationmanager;

public final class ApplicationHolder {
    private static ApplicationHolder instance;
    public static final Companion Companion = new Companion();
    public final android.app.Application getApplication() {
        return application;
    }
    public final void setApplication(android.app.Application application) {
        this.application = application;
    }

    private android.app.Application application;

    public static final class Companion {
        private Companion() {
        }

        public final ApplicationHolder getOrCreate() {
            if (ApplicationHolder.getInstance() == null) {
                ApplicationHolder.setInstance(new ApplicationHolder());
            }
            return ApplicationHolder.getInstance();
        }
    }

    public static final ApplicationHolder getInstance() {
        return instance;
    }

    public static final void setInstance(ApplicationHolder holder) {
        instance = holder;
    }

}
