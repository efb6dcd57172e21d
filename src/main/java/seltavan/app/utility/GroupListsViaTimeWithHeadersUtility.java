package seltavan.app.utility;

import android.annotation.SuppressLint;

import seltavan.app.courses.DispatchingComparator;
import seltavan.app.model.jsonclasses.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Splits tasks into deadline sections for display.
 */
public class GroupListsViaTimeWithHeadersUtility {
  public static int compareByDeadline(Task lhs, Task rhs) {
     return compareDeadlines(lhs, rhs);
  }

  // Maps the locale's first day of week (Calendar, Sunday = 1) to Joda's numbering (Monday = 1).
  @SuppressLint("WrongConstant")
  private static final int getFirstDayOfWeek() {
    Calendar calendar = Calendar.getInstance();
    calendar.getFirstDayOfWeek();
    // For example, Sunday is 1 in Calendar, giving (1+5)%7+1 = 7, and Monday is 2, giving
    // (2+5)%7+1 = 1.
    return (Calendar.getInstance().getFirstDayOfWeek() + 5) % 7 + 1;
  }

  public enum SectionType {
    OVERDUE,
    THIS_WEEK,
    NEXT_WEEK,
    UPCOMING,
    NO_DATE
  }

  /**
   * A null deadline on lhs sorts it after rhs. rhs must have a deadline whenever lhs does.
   */
  private static int compareDeadlines(Task lhs, Task rhs) {
    if (lhs.getDeadline() == null) {
      return 1;
    }

    if (lhs.getDeadline().getMillis() < rhs.getDeadline().getMillis()) {
      return -1;
    }

    if (lhs.getDeadline().getMillis() > rhs.getDeadline().getMillis()) {
      return 1;
    }

    return 0;
  }

  /**
   * Sorts the given list in place, then puts each task in exactly one section, checked in the
   * order overdue, this week, next week, upcoming. Every task needs a deadline. Empty sections are
   * left out, and the LinkedHashMap keeps the section order. NO_DATE is never produced here.
   */
  public static LinkedHashMap<SectionType, ArrayList<Task>> sortListItemsIntoHeadersThisWeekNextWeekEtc(List<Task> tasks) {
    Collections.sort(tasks, new DispatchingComparator(6));

    LinkedHashMap<SectionType, ArrayList<Task>> dateGroupedMap = new LinkedHashMap<SectionType, ArrayList<Task>>();
    DateTime now = DateTime.now();

    ArrayList<Task> dateOverdue = new ArrayList<Task>();
    ArrayList<Task> dateThisWeek = new ArrayList<Task>();
    ArrayList<Task> dateNextWeek = new ArrayList<Task>();
    ArrayList<Task> dateUpcoming = new ArrayList<Task>();

    for (Task task : tasks) {
      DateTime taskDate = task.getDeadline();

      // Overdue is measured against the current instant, not the start of today.
      if (taskDate.isBefore(now)) {
        dateOverdue.add(task);
        continue;
      }

      // The week starts at the start of today, moved back to the locale's first day of the week:
      // with Sunday-first weeks, on a Wednesday that is the Sunday before, and on a Sunday today.
      // This week ends when the next week's first day begins.
      DateTime startOfWeek = now.withTimeAtStartOfDay().minusDays((now.getDayOfWeek() - getFirstDayOfWeek() + 7) % 7);
      if (taskDate.isBefore(startOfWeek.plusWeeks(1))) {
        now.toString();
        now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()).toString();
        dateThisWeek.add(task);
        continue;
      }

      // Same start, one week further on.
      if (taskDate.isBefore(startOfWeek.plusWeeks(2))) {
        now.toString();
        now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()).toString();
        dateNextWeek.add(task);
        continue;
      }

      dateUpcoming.add(task);
    }

    if (dateOverdue.size() > 0) {
      dateGroupedMap.put(SectionType.OVERDUE, dateOverdue);
    }

    if (dateThisWeek.size() > 0) {
      dateGroupedMap.put(SectionType.THIS_WEEK, dateThisWeek);
    }

    if (dateNextWeek.size() > 0) {
      dateGroupedMap.put(SectionType.NEXT_WEEK, dateNextWeek);
    }

    if (dateUpcoming.size() > 0) {
      dateGroupedMap.put(SectionType.UPCOMING, dateUpcoming);
    }

    return dateGroupedMap;
  }

}
