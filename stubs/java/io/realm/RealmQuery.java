// Stand-in for the Realm object store (see README): Realm's Android library does not load on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Conditions on the stored objects of one class. Sorting and limiting apply in the order they
 * were asked for: a limit asked for before the sort keeps the first matches in stored order.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;
    private long limit = -1;
    private boolean limitFirst;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalNumber(fieldName, value);
    }

    private RealmQuery<E> equalNumber(String fieldName, Number value) {
        // A field name that the class lacks is only caught when findAll tests a stored object, so
        // with no stored objects it goes unnoticed; Realm instead throws IllegalArgumentException
        // when the condition is added.
        conditions.add(object -> {
            Object stored = valueOf(object, fieldName);
            return stored instanceof Number && ((Number) stored).longValue() == value.longValue();
        });
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        conditions.add(object -> {
            Object stored = valueOf(object, fieldName);
            if (!(stored instanceof String)) return false;
            if (casing == Case.INSENSITIVE) {
                return ((String) stored).toLowerCase(Locale.ROOT).startsWith(value.toLowerCase(Locale.ROOT));
            }
            return ((String) stored).startsWith(value);
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        limitFirst = limit >= 0;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Object object : realm.table(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) {
                    found.add((E) object);
                }
            }
        }
        if (limitFirst && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        if (sortField != null) {
            Comparator<E> order = Comparator.comparing(object -> (Comparable<Object>) valueOf(object, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        // The results are a copy taken now and do not change with later writes, unlike Realm,
        // whose RealmResults update live.
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private static Object valueOf(Object object, String fieldName) {
        for (Field field : Realm.fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
