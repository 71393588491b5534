// Stand-in for the Realm object store (see README): Realm's Android library does not load on the JVM.
package io.realm;

public class RealmConfiguration {
    final String name;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean deleteRealmIfMigrationNeeded;

        /** A stored file that no longer reads into the current classes is dropped, not an error. */
        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        /** The file the objects are kept in, in the app's files folder. */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** One schema version is all the stand-in knows. */
        public Builder schemaVersion(long version) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
