/* Stand-in for the base class of Realm's model classes (see Realm.java). */
package io.realm;

public abstract class RealmObject {
}
