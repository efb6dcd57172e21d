/*
 * Shows up to two element-link previews for a stream item, fetching the item's links page by page
 * from the course service and then filling the previews. setStreamElements picks the
 * light-bulletin or notification path. Each path resets the views, makes the preview slots visible
 * from the item's element count, and starts paging at page 0. Each response handler requests the
 * next page until an empty page arrives, then passes the collected list to gotListOfElementLinks.
 * The list in elementLinksPaginationHolder identifies the current request chain, so replacing it
 * on every reset makes callbacks from an earlier binding do nothing.
 */
package seltavan.app.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import seltavan.app.R;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;

public class StreamElementsView extends LinearLayout
{
	@BindView(R.id.landscape_element_link_view1)
	LandscapeElementLinkView landscapeElementLinkView1;
	@BindView(R.id.landscape_element_link_view2)
	LandscapeElementLinkView landscapeElementLinkView2;
	@BindView(R.id.landscape_element_link_view3_hint)
	View landscapeElementLinkView3Hint;
	@BindView(R.id.portrait_element_link_view_scroll_view)
	HorizontalScrollView portraitElementLinkViewScrollView;
	@BindView(R.id.portrait_element_link_view_layout)
	LinearLayout portraitElementLinkViewLayout;
	StreamItemV2 streamItemV2;
	/**
	 * Accumulator for the current paging chain. A new instance is created per binding, and
	 * callbacks compare their list to this one by reference to decide whether they are still
	 * current.
	 */
	private ArrayList<ElementLink> elementLinksPaginationHolder;

	public StreamElementsView(Context context)
	{
		super(context);
		init();
	}

	public StreamElementsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public StreamElementsView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Requests one page of up to 100 links for the bulletin. Page and error handling are skipped
	 * when the holder has been replaced since this chain started, for example when the view was
	 * rebound to another item before the response arrived.
	 */
	private void getLightBulletinElementLinks(int lightBulletinId, final ArrayList<ElementLink> elementLinks, final int page)
	{
		CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
		courseService.getLightBulletinElementLinks(lightBulletinId, page, 100).subscribe(entityList -> {
			if (elementLinks == elementLinksPaginationHolder) handleLightBulletinPage(elementLinks, lightBulletinId, page, entityList);
		}, throwable -> {
			if (elementLinks == elementLinksPaginationHolder) handleLightBulletinError(throwable);
		});
	}

	/**
	 * Same paging as the light-bulletin request, but for the notification's links; the reference
	 * check on the holder drops responses that belong to an earlier binding.
	 */
	private void getNotificationElementLinks(final int notificationId, final ArrayList<ElementLink> elementLinks, final int page)
	{
		CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
		courseService.getNotificationElementLinks(notificationId, page, 100).subscribe(entityList -> {
			if (elementLinks == elementLinksPaginationHolder) handleNotificationPage(elementLinks, notificationId, page, entityList);
		}, throwable -> {
			if (elementLinks == elementLinksPaginationHolder) handleNotificationError(throwable);
		});
	}

	/**
	 * Final step of a paging chain or of the cache fallback. Each link is stamped with the stream
	 * item's location type and id, then the first link goes to the first preview and the second to
	 * the second. Further links are not shown here; the third-slot hint was already made visible
	 * from the count. An empty list hides this whole view.
	 */
	private void gotListOfElementLinks(ArrayList<ElementLink> arrayList)
	{
		if (streamItemV2 != null)
		{
			for (ElementLink elementLink : arrayList)
			{
				elementLink.setLocationType(streamItemV2.getLocationType());
				elementLink.setLocationId(streamItemV2.getLocationId());
			}
		}
		if (arrayList == null || arrayList.size() < 1)
		{
			this.setVisibility(GONE);
		}
		else
		{
			if (arrayList.size() >= 1)
			{
				landscapeElementLinkView1.setElementLink(arrayList.get(0));
			}
			if (arrayList.size() >= 2)
			{
				landscapeElementLinkView2.setElementLink(arrayList.get(1));
			}
		}
	}

	/**
	 * Inflates the layout into this view and binds the fields, so the fields are null until this
	 * runs; all preview slots start hidden.
	 */
	private void init()
	{
		inflate(getContext(), R.layout.viewholder_stream_element_links, this);
		ButterKnife.bind(this, this);

		landscapeElementLinkView1.setVisibility(GONE);
		landscapeElementLinkView1.resetViews();
		landscapeElementLinkView2.setVisibility(GONE);
		landscapeElementLinkView2.resetViews();
		landscapeElementLinkView3Hint.setVisibility(GONE);
	}

	/**
	 * Example with 150 links: page 0 brings 100 and requests page 1, page 1 brings 50 and requests
	 * page 2, and page 2 is empty, so all 150 collected links are displayed. The raw list
	 * parameter is the same object as the holder checked by the caller.
	 */
	void handleLightBulletinPage(ArrayList paginationHolder, int lightBulletinId, int page, EntityListOfElementLink entityListOfElementLink) throws Exception
	{
		ArrayList<ElementLink> elementLinks = paginationHolder;   //For readability
		if (entityListOfElementLink.getEntityArray().size() == 0)
		{
			gotListOfElementLinks(elementLinks); //... done, display all elementlinks we found
		}
		else
		{
			//Still more pages left
			elementLinks.addAll(entityListOfElementLink.getEntityArray());
			getLightBulletinElementLinks(lightBulletinId, elementLinks, page + 1);
		}
	}

	/**
	 * On failure, a cached copy of the links carried by the error is displayed if there is one;
	 * otherwise nothing changes and the slots stay as the count set them.
	 */
	private void handleLightBulletinError(Throwable throwable) throws Exception
	{
		EntityListOfElementLink list = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
		if(list != null && list.getEntityArray() != null)
		{
			// got cache data for element links array - display it
			gotListOfElementLinks(list.getEntityArray());
		}
	}

	void handleNotificationPage(ArrayList paginationHolder, int notificationId, int page, EntityListOfElementLink entityListOfElementLink) throws Exception
	{
		ArrayList<ElementLink> elementLinks = paginationHolder;   //For readability
		if (entityListOfElementLink.getEntityArray().size() == 0)
		{
			gotListOfElementLinks(elementLinks); //... done, display all elementlinks we found
		}
		else
		{
			//Still more pages left
			elementLinks.addAll(entityListOfElementLink.getEntityArray());
			getNotificationElementLinks(notificationId, elementLinks, page + 1);
		}
	}

	private void handleNotificationError(Throwable throwable) throws Exception
	{
		EntityListOfElementLink list = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
		if(list != null && list.getEntityArray() != null)
		{
			// got cache data for element links array - display it
			gotListOfElementLinks(list.getEntityArray());
		}
	}

	/**
	 * Replacing the holder is what invalidates any paging chain still in flight, so this must run
	 * before a new chain starts.
	 */
	private void resetViewsAndPaginationHolder()
	{
		elementLinksPaginationHolder = new ArrayList<>();

		portraitElementLinkViewScrollView.setVisibility(GONE);

		landscapeElementLinkView1.setVisibility(GONE);
		landscapeElementLinkView1.resetViews();
		landscapeElementLinkView2.setVisibility(GONE);
		landscapeElementLinkView2.resetViews();
		landscapeElementLinkView3Hint.setVisibility(GONE);
	}

	/**
	 * Slots are shown before any link arrives: a count of 1 shows the first preview, 2 shows both,
	 * and 3 or more also shows the hint for further links. A count of 0 or less leaves everything
	 * hidden and sends no request.
	 */
	private void setNotificationElementLinks(StreamItemV2 streamItemV2)
	{
		//Reset view
		resetViewsAndPaginationHolder();

		if(streamItemV2.getElementsCount() > 0)
		{
			if(streamItemV2.getElementsCount() == 1)
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
			}
			else if(streamItemV2.getElementsCount() == 2)
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
				landscapeElementLinkView2.setVisibility(VISIBLE);
			}
			else
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
				landscapeElementLinkView2.setVisibility(VISIBLE);
				landscapeElementLinkView3Hint.setVisibility(VISIBLE);
			}
			setVisibility(VISIBLE);
			getNotificationElementLinks(streamItemV2.getNotificationId(), elementLinksPaginationHolder, 0);
		}
	}

	/**
	 * Uses the same slot selection as for notifications, driven by the bulletin's resource count,
	 * and makes this view focusable before paging starts.
	 */
	public void setLightBulletinElementLinks(LightBulletin lightBulletin)
	{
		//Reset view
		resetViewsAndPaginationHolder();

		if(lightBulletin.getResourcesCount() > 0)
		{
			if(lightBulletin.getResourcesCount() == 1)
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
			}
			else if(lightBulletin.getResourcesCount() == 2)
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
				landscapeElementLinkView2.setVisibility(VISIBLE);
			}
			else
			{
				landscapeElementLinkView1.setVisibility(VISIBLE);
				landscapeElementLinkView2.setVisibility(VISIBLE);
				landscapeElementLinkView3Hint.setVisibility(VISIBLE);
			}
			setVisibility(VISIBLE);
			setVisibility(VISIBLE);
			setFocusable(true);
			getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), elementLinksPaginationHolder, 0);
		}
	}

	/**
	 * The stream item is kept so gotListOfElementLinks can copy its location onto each link; an
	 * item without a light bulletin is treated as a notification.
	 */
	public void setStreamElements(StreamItemV2 streamItemV2)
	{
		this.streamItemV2 = streamItemV2;
		if(streamItemV2.getLightBulletin() == null)
		{
			setNotificationElementLinks(streamItemV2);
		}
		else
		{
			setLightBulletinElementLinks(streamItemV2.getLightBulletin());
		}
	}
}
