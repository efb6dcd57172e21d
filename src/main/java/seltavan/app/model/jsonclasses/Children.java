/*
 * Holds one child's first, last and full names and a person id.
 */
package seltavan.app.model.jsonclasses;

public class Children extends BaseJsonClass {

    private String FirstName;
    private String FullName;
    private String LastName;
    private int PersonId;

    public Children() {
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getFullName() {
        // An absent or empty FullName is rebuilt as first name, a space, then last name; a null
        // part appears as "null", giving for example "Ann null".
        if (FullName == null || FullName.isEmpty()) {
            return FirstName + ' ' + LastName;
        } else {
            return FullName;
        }
    }

    public String getLastName() {
        return LastName;
    }

    public int getPersonId() {
        return PersonId;
    }
}
