// Stand-in for Google Play services' Plus PersonBuffer (not served, and shut down): the people of
// a LoadPeopleResult; unusable after release().
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PersonBuffer implements Iterable<Person> {

    private List<Person> mPersons;

    public PersonBuffer(List<Person> persons) {
        mPersons = new ArrayList<>(persons);
    }

    @Override
    public Iterator<Person> iterator() {
        checkNotReleased();
        return mPersons.iterator();
    }

    public void release() {
        mPersons = null;
    }

    private void checkNotReleased() {
        if (mPersons == null) {
            throw new IllegalStateException("PersonBuffer already released");
        }
    }
}
