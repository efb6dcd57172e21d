package seltavan.standin;

/**
 * Stand-in for the platform's person part: the signed-in person's profile, which is the "Person"
 * of the user record in signin.json. Other person calls (features, site links, profile picture)
 * join here, with their data in seed/person.json.
 */
public class PersonApi implements StandInServer.Area {
    @Override
    public void register(StandInServer server) {
        server.route("GET", "restapi/personal/person/v1", r -> r.user().get("Person"));
    }
}
