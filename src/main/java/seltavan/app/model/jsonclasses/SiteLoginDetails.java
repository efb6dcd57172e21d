/*
 * Describes how a site handles login: its address and names, the federated providers it offers,
 * whether native login is the default, and whether the forgotten-password link and personal REST
 * API are on. All values are read-only after the fields are filled.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class SiteLoginDetails extends BaseJsonClass {
    private String BaseUrl;
    private int CustomerId ;
    private boolean DisableForgottenPasswordLink;
    /**
     * Returns the stored list itself, which may be null if the field was never filled.
     */
    private ArrayList<FederatedLoginProvider> FederatedLoginProviders;
    private boolean IsNativeLoginDefault;
    private boolean IsPersonalRestApiEnabled;
    private String Name;
    private String ShortName;
    private boolean ShowCustomerInDropdownList;
    private String Title ;

    public SiteLoginDetails(){

    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public ArrayList<FederatedLoginProvider> getFederatedLoginProviders() {
        return FederatedLoginProviders;
    }

    public String getName() {
        return Name;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getTitle() {
        return Title;
    }

    public boolean isDisableForgottenPasswordLink() {
        return DisableForgottenPasswordLink;
    }

    /**
     * Read together with getFederatedLoginProviders to decide between native and federated login.
     */
    public boolean isNativeLoginDefault() {
        return IsNativeLoginDefault;
    }

    public boolean isPersonalRestApiEnabled() {
        return IsPersonalRestApiEnabled;
    }

    public boolean isShowCustomerInDropdownList() {
        return ShowCustomerInDropdownList;
    }
}
