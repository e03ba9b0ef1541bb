package app.backend;

import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.RealmQuery;

public class ProfileRefreshTask implements Runnable {
    public final AppStore holder;
    public final int profileId;

    public ProfileRefreshTask(AppStore holder, int profileId) {
        this.holder = holder;
        this.profileId = profileId;
    }

    // Deletes the profile; if it was the active one, switches to the first remaining profile.
    @Override // java.lang.Runnable
    public void run() {
        int id = this.holder.profile.getId();
        g.a.o realm = g.a.o.S();
        realm.a();
        RealmQuery<RealmProfile> query = new RealmQuery<>(realm, RealmProfile.class);
        query.b("id", this.profileId);
        g.a.m results = query.d();
        results.b.a();
        if (results.size() > 0) {
            results.e.a();
        }
        if (id == this.profileId) {
            g.a.o otherRealm = g.a.o.S();
            otherRealm.a();
            g.a.m profiles = new RealmQuery<>(otherRealm, RealmProfile.class).d();
            if (profiles.size() > 0) {
                RealmProfile profile = (RealmProfile) profiles.get(0);
                this.holder.refreshProfile(profile.getId());
            }
        }
    }
}
