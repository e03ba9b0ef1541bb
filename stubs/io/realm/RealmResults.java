// Stand-in for Realm Java's io.realm.RealmResults: a live list that runs its query again on each read.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query.copy();
    }

    @Override
    public E get(int index) {
        return query.matches().get(index);
    }

    @Override
    public int size() {
        return query.matches().size();
    }

    /** A query on these results; its conditions add to theirs. */
    public RealmQuery<E> where() {
        return query.copy();
    }

    public boolean deleteAllFromRealm() {
        return query.realm.objectsOf(query.clazz).removeAll(query.matches());
    }
}
