package app.backend;

import com.obrivio.math.soroban.model.RealmProfile;

/**
 * Transaction body that raises the owner's current profile level by one.
 */
public class ProfileIncrementTransaction implements g.a.o.a {
    @Override
    public void a(g.a.o realm) {
        RealmProfile profile = owner.profile;
        profile.setLevel(profile.getLevel() + 1);
        realm.V(owner.profile);
    }

    public final AppStore owner;

    public ProfileIncrementTransaction(AppStore owner) {
        this.owner = owner;
    }
}
