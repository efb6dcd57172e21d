package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.Tasks;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The signed-in person's tasks across all courses; CourseService has those of one course.
 */
public interface TasksService {

    @GET("restapi/personal/tasks/v1")
    Observable<Tasks> getListOfTasks(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    @GET("restapi/personal/followuptasks/v1")
    Observable<FollowUpTasks> getListOfFollowUpTasks(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);
}
