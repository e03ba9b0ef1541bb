// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the models' fields, read by their Java field names.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<Object>> conditions;

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, clazz, new ArrayList<>());
    }

    private RealmQuery(Realm realm, Class<E> clazz, List<Predicate<Object>> conditions) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
    }

    RealmQuery<E> copy() {
        return new RealmQuery<>(realm, clazz, new ArrayList<>(conditions));
    }

    private Object valueOf(Object object, String fieldName) {
        try {
            // clazz.getField finds only public fields, including inherited ones, so this stub
            // cannot query a private or protected model field and throws IllegalArgumentException
            // for it instead. Real Realm reads the model's fields whatever their visibility.
            return clazz.getField(fieldName).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getSimpleName(), e);
        }
    }

    private RealmQuery<E> and(Predicate<Object> condition) {
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return and(object -> Objects.equals(valueOf(object, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return and(object -> Objects.equals(valueOf(object, fieldName), value));
    }

    /** Both ends are included. */
    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return and(object -> {
            Date date = (Date) valueOf(object, fieldName);
            return date != null && !date.before(from) && !date.after(to);
        });
    }

    /** The objects that meet every condition, in the order they were stored. */
    @SuppressWarnings("unchecked")
    List<E> matches() {
        List<E> result = new ArrayList<>();
        synchronized (realm) {
            for (RealmModel object : realm.objectsOf(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) result.add((E) object);
            }
        }
        return result;
    }

    /** The results are live: they run the query again on each read. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    /** null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : matches()) {
            Number value = (Number) valueOf(object, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) max = value;
        }
        return max;
    }

    /** null when nothing matches. */
    public Date maximumDate(String fieldName) {
        Date max = null;
        for (E object : matches()) {
            Date value = (Date) valueOf(object, fieldName);
            if (max == null || (value != null && value.after(max))) max = value;
        }
        return max;
    }
}
