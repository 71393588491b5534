// Stand-in for the Realm object store (see README): Realm's Android library does not load on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The stored objects that a query found, in its order. */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
