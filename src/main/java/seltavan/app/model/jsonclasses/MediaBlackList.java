/*
 * Keeps a list of blacklisted media names, each with the time it was added. Entries older than one
 * week are removed, but only when a new name is added.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class MediaBlackList extends BaseJsonClass
{
	/**
	 * An inner class that is not static, so each MediaItem is tied to an enclosing MediaBlackList
	 * instance.
	 */
	public class MediaItem extends BaseJsonClass
	{
		private String name;
		private DateTime dateBlackListed;

		public DateTime getDateBlackListed()
		{
			return dateBlackListed;
		}

		public String getName()
		{
			return name;
		}

		public MediaItem(String nameToAdd, DateTime dateToUse)
		{
			name = nameToAdd;
			dateBlackListed = dateToUse;
		}

		public MediaItem()
		{
		}
	}

	private ArrayList<MediaItem> items;

	public MediaBlackList()
	{
		// The field has no initializer, so it is always null at this point and the constructor
		// always creates an empty list.
		if (items == null)
		{
			this.items = new ArrayList<>();
		}
	}

	private void removeOldItems()
	{
		DateTime now = DateTime.now();
		// One week in milliseconds
		long oneWeekBack = now.getMillis() - 604800000L;

		Iterator<MediaItem> iterator = items.iterator();
		while (iterator.hasNext())
		{
			MediaItem mediaItem = iterator.next();

			// Uses strict less-than, so an item added exactly one week ago stays. An item with a
			// null date would throw here.
			if (mediaItem.getDateBlackListed().getMillis() < oneWeekBack)
			{
				iterator.remove();

				Log.appDev("Removed " + mediaItem.getName() + " from the black list, was over a week old.");
			}
		}
	}

	/**
	 * Adds the new item first and then prunes. The new item is stamped with now, so it is never
	 * pruned in the same call.
	 */
	public synchronized void addItem(String nameToAdd)
	{
		items.add(new MediaItem(nameToAdd, DateTime.now()));
		removeOldItems();
	}

	/**
	 * Returns the live list, so any changes made through it change the blacklist directly.
	 */
	public ArrayList<MediaItem> getItems()
	{
		return items;
	}
}
