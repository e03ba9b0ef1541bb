/*
 * A Realm transaction that raises the owner's current profile level by one, then writes the
 * profile with copyToRealmOrUpdate, which inserts or updates it by primary key.
 */
package app.backend;

import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;

public class ProfileIncrementTransaction implements Realm.Transaction {
    @Override
    public void execute(Realm realm) {
        RealmProfile profile = owner.profile;
        profile.setLevel(profile.getLevel() + 1);
        realm.copyToRealmOrUpdate(owner.profile);
    }

    public final AppStore owner;

    public ProfileIncrementTransaction(AppStore owner) {
        this.owner = owner;
    }
}
