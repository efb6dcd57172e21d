package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.Organisations;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.jsonclasses.SiteLoginDetails;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The organisation and site look-ups made before login, on the client without a token.
 */
public interface LoginService {

    @GET("restapi/organisations/v1")
    Observable<Organisations> getOrganisations(@Query("searchText") String searchText, @Query("filter") String filter);

    @GET("restapi/sites/{customerId}/v1")
    Observable<Site> getSite(@Path("customerId") int customerId);

    /**
     * The login options of a site: native login and its federated login providers.
     */
    @GET("restapi/sites/{customerId}/logindetails/v1")
    Observable<SiteLoginDetails> getSiteLoginDetails(@Path("customerId") int customerId);
}
