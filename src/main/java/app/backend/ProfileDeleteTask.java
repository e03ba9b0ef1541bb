/*
 * Deletes the Realm profile rows with one id and, when the holder's current profile had that id,
 * passes the id of the first profile still found to the holder's switchProfile.
 */
package app.backend;

import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class ProfileDeleteTask implements Runnable {
    public final AppStore holder;
    public final int profileId;

    public ProfileDeleteTask(AppStore holder, int profileId) {
        this.holder = holder;
        this.profileId = profileId;
    }

    // Deletes the profile; if it was the active one, switches to the first remaining profile.
    @Override // java.lang.Runnable
    public void run() {
        int id = this.holder.profile.getId();
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RealmProfile> query = realm.where(RealmProfile.class);
        // Every profile whose id field matches is removed, so duplicate ids all go.
        query.equalTo("id", this.profileId);
        RealmResults<RealmProfile> results = query.findAll();
        results.deleteAllFromRealm();
        if (id == this.profileId) {
            Realm otherRealm = Realm.getDefaultInstance();
            RealmResults<RealmProfile> profiles = otherRealm.where(RealmProfile.class).findAll();
            // With no profile left, the holder is not switched.
            if (profiles.size() > 0) {
                RealmProfile profile = profiles.get(0);
                this.holder.switchProfile(profile.getId());
            }
        }
    }
}
