/*
 * A Runnable that, when run, sets the language of AppStore.INSTANCE's current profile to the
 * stored name.
 */
package app.backend;

public class ProfileLanguageSetter implements Runnable {

    @Override
    public void run() {
        AppStore.INSTANCE.profile.setLanguage(this.name);
    }

    public ProfileLanguageSetter(AppStore owner, String name) {
        this.name = name;
    }
    public final String name;
}
