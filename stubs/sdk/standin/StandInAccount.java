// The one account that each sign-in stand-in in stubs/sdk (Facebook, Google, Foursquare) signs in,
// read from system properties stub.<service>.id/.name/.email/.token/.image/.friends at each use.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class StandInAccount {

    public final String id;
    public final String name;
    public final String email;
    public final String image;
    private final String mService;
    private final String mToken;

    private StandInAccount(String service, String id, String name, String email, String image, String token) {
        mService = service;
        this.id = id;
        this.name = name;
        this.email = email;
        this.image = image;
        mToken = token;
    }

    /**
     * The account set for a service ("facebook", "google", "foursquare"), or null when
     * stub.<service>.id is unset or empty: the sign-in stand-ins then answer with a cancel.
     */
    public static StandInAccount get(String service) {
        String id = setting(service, "id");
        if (id == null) {
            return null;
        }
        String name = setting(service, "name");
        return new StandInAccount(service, id, name != null ? name : "", setting(service, "email"),
                setting(service, "image"), setting(service, "token"));
    }

    /**
     * A new access token for a sign-in: stub.<service>.token when set, else a fresh random one.
     */
    public String newToken() {
        return mToken != null ? mToken : mService + "-" + UUID.randomUUID().toString();
    }

    /** The first word of the name. */
    public String givenName() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /** The name after its first word, or "" for a one-word name. */
    public String familyName() {
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1).trim();
    }

    /**
     * The friends listed in stub.<service>.friends as "id:name;id:name"; none when unset. An entry
     * without ":" is an id with an empty name.
     */
    public List<StandInAccount> friends() {
        String list = setting(mService, "friends");
        if (list == null) {
            return Collections.emptyList();
        }
        List<StandInAccount> friends = new ArrayList<>();
        for (String entry : list.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int colon = entry.indexOf(':');
            String id = colon < 0 ? entry : entry.substring(0, colon).trim();
            String name = colon < 0 ? "" : entry.substring(colon + 1).trim();
            friends.add(new StandInAccount(mService, id, name, null, null, null));
        }
        return friends;
    }

    private static String setting(String service, String key) {
        String value = System.getProperty("stub." + service + "." + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
