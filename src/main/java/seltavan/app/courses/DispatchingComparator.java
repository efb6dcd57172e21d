package seltavan.app.courses;

import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.EntityListOfInstantMessage;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;

import java.util.Comparator;

// Comparator that delegates to one of several compare methods, chosen by selector
public final class DispatchingComparator implements Comparator {
	
	/**
	 * Both operands must be the type the selector expects, or compare throws ClassCastException.
	 */
	public final int selector;
	
	public DispatchingComparator(final int selector) {
		this.selector = selector;
	}

    @Override
    public final int compare(final Object o1, final Object o2) {
    	// 2 and 3 compare calendar entries, and 5 messages by id. Any other value compares tasks
    	// by deadline through the grouping utility.
    	switch (this.selector) {
			case 2:
				return FragmentCalendar.compareByEventStartTime((FragmentCalendar.CalendarEntry)o1, (FragmentCalendar.CalendarEntry)o2);
				
			case 3:
				return FragmentCalendar.compareByDayThenSubsequent((FragmentCalendar.CalendarEntry)o1, (FragmentCalendar.CalendarEntry)o2);
				
			case 5:
				return EntityListOfInstantMessage.compareById((InstantMessage)o1, (InstantMessage)o2);
				
			default:
				return GroupListsViaTimeWithHeadersUtility.compareByDeadline((Task)o1, (Task)o2);
    	}
    }

}
