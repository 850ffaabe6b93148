package no.calvadex.mobile.model.restore;

/** The app id and password of another install, typed in to restore its tickets. */
public class ManualSource {
    public final String appId;
    public final String password;

    public ManualSource(String appId, String password) {
        this.appId = appId;
        this.password = password;
    }
}
