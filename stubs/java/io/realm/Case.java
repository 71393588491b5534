// Stand-in for the Realm object store (see README): Realm's Android library does not load on the JVM.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
