// Stand-in for Google Play services' Plus People API (not served, and shut down): the signed-in
// stand-in Google account as the current person, and its friends (stub.google.friends) as visible people.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAccount;

public final class People {

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    People() {
    }

    /** The signed-in account as a person, or null when no account is set. */
    public Person getCurrentPerson(GoogleApiClient client) {
        checkConnected(client);
        StandInAccount account = StandInAccount.get("google");
        return account == null ? null : new Person(account);
    }

    /** All the account's friends on one page: pageToken is not needed and not read. */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        checkConnected(client);
        StandInAccount account = StandInAccount.get("google");
        final List<Person> persons = new ArrayList<>();
        if (account != null) {
            for (StandInAccount friend : account.friends()) {
                persons.add(new Person(friend));
            }
        }
        final Status status = new Status(0);
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public PersonBuffer getPersonBuffer() {
                return new PersonBuffer(persons);
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
