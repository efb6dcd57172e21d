/*
 * Describes one participant of a message thread: avatar URL, name, person id, and location id and
 * type as ints. Every value is read-only through its getter.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageParticipant extends BaseJsonClass {


    private String AvatarUrl;
    private int LocationId;

    public int getLocationType()
    {
        return LocationType;
    }

    private int LocationType;

    private String Name;
    private int PersonId;

    public InstantMessageParticipant() {

    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public int getLocationId() {
        return LocationId;
    }

    public String getName() {
        return Name;
    }

    public int getPersonId() {
        return PersonId;
    }
}
