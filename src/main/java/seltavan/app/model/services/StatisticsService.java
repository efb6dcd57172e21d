/*
 * Posts a batch of user events in one request, and the Response wrapper gives the caller the HTTP
 * status rather than just the body.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.UserEventDto;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatisticsService {

    @POST("restapi/personal/statistics/events/v1")
    Observable<Response<String>> postUserEvents(@Body ArrayList<UserEventDto> userEvent);
}
