/*
 * Usage events are recorded here: course visits and measured sessions get UTC start and end times,
 * are appended to a queue and are sent to the API in batches. Each stop method stamps the end
 * time, adds the event to the queue wrapper, persists the wrapper through ModelCache and clears
 * its field. flushUserEventQueueToAPI posts a snapshot of the queue. The static dispatch methods
 * route the outcome into the handlers, which remove the sent events or drop the whole queue.
 * Methods that touch the queue are synchronized on the single instance.
 */
package seltavan.app.utility;

import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.UserEventDto;
import seltavan.app.model.jsonclasses.UserEventQueueWrapper;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.StatisticsService;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.seltavan.apibase.GsonProvider;

import retrofit2.Response;

public class Statistics {
  /**
   * This is the ModelCache key under which the queue wrapper is saved and loaded.
   */
  private String KEY_USER_EVENT_QUEUE_WRAPPER = "user_event_queue_wrapper";
  private UserEventQueueWrapper userEventQueueWrapper;

  private UserEventDto courseSession;
  private UserEventDto elementSession;
  private UserEventDto session;

  /**
   * This holds the snapshot sent by the last flush, so a success removes exactly those events.
   */
  private ArrayList<UserEventDto> inFlightUserEvents;

  private final static Statistics ourInstance = new Statistics();

  public static Statistics getInstance() {
    return ourInstance;
  }

  private Statistics() {
    // This is null when nothing is cached. The stop methods and addUserEventToQueue create a
    // wrapper in that case.
    userEventQueueWrapper = ModelCache.getInstance().getModel(KEY_USER_EVENT_QUEUE_WRAPPER, UserEventQueueWrapper.class);
  }

  /**
   * Any throwable from the handler is rethrown unchanged, including checked ones, without
   * wrapping.
   */
  public static void dispatchFlushSuccess(Statistics statistics, Response response) {
    try {
      statistics.handleFlushSuccess(response);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void dispatchFlushFailure(Statistics statistics, Throwable throwable) {
    try {
      statistics.handleFlushFailure(throwable);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private DateTime getUtcISODateTime() {
    return DateTime.now().withZone(DateTimeZone.UTC);
  }

  public UserEventDto getCourseSession() {
    return this.courseSession;
  }

  public UserEventDto getElementSession() {
    return this.elementSession;
  }

  public UserEventDto getSession() {
    return this.session;
  }

  /**
   * The payload is an inner-class instance bound to the new event. Calling start again replaces an
   * unsaved event.
   */
  public void startCourseSession(int courseId) {
    courseSession = new UserEventDto(UserEventDto.UserEventType.CourseVisit, getUtcISODateTime());
    UserEventDto.CourseVisitPayload courseVisitPayload = courseSession.new CourseVisitPayload(courseId);
    courseSession.setPayload(courseVisitPayload);
  }

  /**
   * If no course session is open, this does nothing. The payload cast relies on startCourseSession
   * having set a CourseVisitPayload.
   */
  public synchronized void stopCourseSession() {
    if (this.courseSession != null) {
      android.util.Log.getStackTraceString(new Throwable());
      ((UserEventDto.CourseVisitPayload) this.courseSession.getPayload()).setEndDateTime(getUtcISODateTime());

      if (userEventQueueWrapper == null) {
        userEventQueueWrapper = new UserEventQueueWrapper();
      }

      userEventQueueWrapper.getUserEventQueue().add(this.courseSession);
      ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
      this.courseSession = null;
    }
  }

  public void startSession() {
    this.session = new UserEventDto(UserEventDto.UserEventType.SessionMeasured, getUtcISODateTime());
    UserEventDto.SessionMeasuredPayload sessionMeasuredPayload = this.session.new SessionMeasuredPayload();
    this.session.setPayload(sessionMeasuredPayload);
  }

  public synchronized void stopSession() {
    if (this.session != null) {
      android.util.Log.getStackTraceString(new Throwable());
      ((UserEventDto.SessionMeasuredPayload) this.session.getPayload()).setEndDateTime(getUtcISODateTime());

      if (userEventQueueWrapper == null) {
        userEventQueueWrapper = new UserEventQueueWrapper();
      }

      userEventQueueWrapper.getUserEventQueue().add(this.session);
      ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
      this.session = null;
    }
  }

  /**
   * This empties the queue and saves the empty wrapper. It needs a non-null wrapper, which holds
   * on the flush path because flushing returns early without one.
   */
  private void clearSession() {
    userEventQueueWrapper.getUserEventQueue().clear();
    ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
  }

  private synchronized void handleFlushSuccess(Response response) throws Exception {
    if (inFlightUserEvents != null) {
      // Events added while the request was in flight are not in the snapshot, so they stay queued
      // for the next flush.
      userEventQueueWrapper.getUserEventQueue().removeAll(inFlightUserEvents);
      inFlightUserEvents = null;
    }
    ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
  }

  /**
   * On failure the whole queue is dropped, not just the in-flight events.
   */
  private synchronized void handleFlushFailure(Throwable t) throws Exception {
    clearSession();
    t.printStackTrace();
  }

  /**
   * The event is added to the in-memory queue but not saved; a later stop method or flush outcome
   * persists it.
   */
  public synchronized void addUserEventToQueue(UserEventDto userEvent) {
    if (userEventQueueWrapper == null) {
      userEventQueueWrapper = new UserEventQueueWrapper();
    }
    userEventQueueWrapper.getUserEventQueue().add(userEvent);
  }

  public synchronized void flushUserEventQueueToAPI() {
    // A flush needs a queue and a logged-in user; otherwise the events wait.
    if (userEventQueueWrapper == null || userEventQueueWrapper.getUserEventQueue() == null || !AccessTokensManager.getInstance().isUserLoggedIn()) {
      return;
    }

    for (UserEventDto currentUserEvent : userEventQueueWrapper.getUserEventQueue()) {
      GsonProvider.INSTANCE.getGsonObject().toJson(currentUserEvent);
    }

    // The copy is sent, so later additions do not change the list being posted.
    ArrayList<UserEventDto> userEventQueue = new ArrayList<>(userEventQueueWrapper.getUserEventQueue());

    if (userEventQueue.size() > 0) {
      inFlightUserEvents = userEventQueue;
      // Two FlushResultCallback instances, tagged 0 and 1, are passed as subscribe's two handlers
      // for the result and the error.
      RetrofitSingleton.getAuth()
              .create(StatisticsService.class)
              .postUserEvents(userEventQueue)
              .subscribe(new FlushResultCallback(this, 0), new FlushResultCallback(this, 1));
    }
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic casts are erased, so this cast never fails at run time. T is inferred as
    // RuntimeException at the call sites.
    throw (T) thrown;
  }
}
