package de.valbenix.radioapp.model.profile;

/**
 * The profile as web pages get it from the JavaScript bridge; Gson writes the fields under these
 * names, the same keys ProfileConfiguration.importJSProfileData reads back.
 */
public class JSProfileData {

    private String salutation;
    private String firstname;
    private String name;
    private String birthdate;
    private String postalcode;
    private String email;
    private String phone;
    private String location;

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
