/*
 * Lets the user write a new light bulletin for a course or edit an existing one: its text, a
 * comments switch, a schedule window, and either one image or a set of linked course resources.
 * When the intent carries a bulletin id, the bulletin is fetched and copied into the views, and
 * its resource links are paged in; this also saves originalText and originalCheckedElementIds,
 * which later change checks compare against. Sending sets isBulletinSent to disable the send item.
 * A new bulletin is created and then fetched again. An existing one is updated with the element
 * ids to attach and detach. In both paths a chosen image is uploaded afterwards against the
 * bulletin id and recorded by a second update. Results from the schedule, picker, cropper, picture
 * editor and resource chooser screens all return through onActivityResult, told apart by request
 * code, and every network call joins one CompositeDisposable that is disposed in onDestroy.
 */
package seltavan.app.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.File;
import seltavan.app.common.PickOrTakePicture;
import seltavan.app.common.TextUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.courses.ActivityCourseBulletinAddRemoveResources;
import seltavan.app.courses.ActivityCourseBulletinSchedule;
import seltavan.app.courses.ActivityCourseBulletins;
import seltavan.app.courses.ActivityCourseBulletins.LightBulletinTimePeriod;
import seltavan.app.courses.ActivityCourseResources;
import seltavan.app.courses.ActivityDetailViewCourseBulletin;
import seltavan.app.courses.ListItemElementLink;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CourseBulletinImageUploadError;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinAddInputDataV1;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.model.jsonclasses.LightBulletinInputImageDataV1;
import seltavan.app.model.jsonclasses.LightBulletinUpdateInputDataV1;
import seltavan.app.model.jsonclasses.LocalizedText;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.CourseService;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityCreateEditLightBulletin extends BaseActivity
{
	/**
	 * Extra key under which the whole bulletin is passed to the schedule screen when an existing
	 * bulletin is being edited.
	 */
	public static final String KEY_BULLETIN = "key_bulletin";
	/**
	 * Extra key for the map of checked resources: it is sent to the resource chooser, read back
	 * from its result, and read from the launching intent in onResume.
	 */
	public static final String KEY_CHECKED_ELEMENTIDS = "key_checked_elementids";
	/**
	 * Extra keys for the picture editor: the cropped file path goes out under the original-name
	 * key, and the edited file's path and name come back under the two rotated keys.
	 */
	public static final String KEY_ORIGINAL_FILE_NAME = "key_original_file_name";
	public static final String KEY_ROTATED_FILE_PATH = "key_rotated_file_path";
	public static final String KEY_ROTATED_FILE_NAME = "key_rotated_file_name";
	/**
	 * The course fields are re-read from the intent extras on every onResume; courseId is -1 when
	 * the extra is absent, and sendBulletin then does nothing.
	 */
	String courseName;
	int courseId;
	/**
	 * Ids computed by updateBulletin from the difference between the current and original resource
	 * maps; onLightBulletinLoaded resets both to empty lists.
	 */
	ArrayList<Long> elementIdsToAttach;
	ArrayList<Long> elementIdsToDetach;
	PersonCourse personCourse;
	@BindView(R.id.bulletinEditText)
	EditTextBackEvent bulletinEditText;
	/**
	 * Becomes true only once an existing bulletin has been fetched. It selects edit behaviour in
	 * cancel, in the schedule result and when launching the schedule screen.
	 */
	boolean bulletinDidLoad;
	@BindView(R.id.bulletinCommentsSwitch)
	SwitchCompat bulletinCommentsSwitch;
	@BindView(R.id.bulletinEditTextContainer)
	LinearLayout bulletinEditTextContainer;
	@BindView(R.id.bulletinAddResourcesIcon)
	ImageView bulletinAddResourcesIcon;
	@BindView(R.id.bulletinAddImageIcon)
	ImageView bulletinAddImageIcon;
	@BindView(R.id.bulletinAddImageView)
	RelativeLayout bulletinAddImageView;
	/**
	 * Schedule window; a null start means no start is set. Create requests send these fields
	 * directly, while update requests send the dates stored on lightBulletin, which the schedule
	 * result keeps in step while editing.
	 */
	DateTime fromDateTime;
	DateTime toDateTime;
	/**
	 * The bulletin being edited, or the one just created; null until then. It is set back to null
	 * when a rollback delete succeeds, so that the next send creates again instead of updating.
	 */
	LightBulletin lightBulletin;
	@BindView(R.id.bulletinImageView)
	LightBulletinImageView lightBulletinImageView;
	@BindView(R.id.bulletinProfileImage)
	ImageViewCircle bulletinProfileImageView;
	@BindView(R.id.subtitle)
	TextView subtitle;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.scrollViewContainer)
	NestedScrollView scrollViewContainer;
	@BindView(R.id.list_of_course_resources)
	BaseRecycleView listOfCourseResources;
	private static final String KEY_IS_DISABLE_BULLETIN_COMMENTS_AS_DEFAULT = "key_is_disable_bulletin_comments_as_default";
	/**
	 * The comments switch starts as the negation of this flag.
	 */
	boolean isDisableBulletinCommentsAsDefault;
	/**
	 * Set when the user removes the image; sent with the update request so that the server drops
	 * the stored image.
	 */
	boolean deleteAttachedImage;
	/**
	 * Accumulates the pages of resource links while they are fetched one after another.
	 */
	private ArrayList<ElementLink> elementLinksPaginationHolder;
	private CompositeDisposable disposable = new CompositeDisposable();
	/**
	 * Text as displayed right after loading an existing bulletin; it stays null for a new
	 * bulletin, so text changes count in bulletinModified only when editing.
	 */
	String originalText;
	CourseFeature courseFeature;
	/**
	 * Resources currently chosen, keyed by element id; the snapshot below holds the set loaded
	 * from the server, and the difference between the two drives updateBulletin and
	 * bulletinModified.
	 */
	HashMap<Long, ElementLink> checkedElementIds = new HashMap<>();
	HashMap<Long, ElementLink> originalCheckedElementIds = new HashMap<>();
	private File processedBitmap;
	/**
	 * While true, onPrepareOptionsMenu keeps the send item disabled; sendBulletin sets it and
	 * enableMenuOption clears it.
	 */
	boolean isBulletinSent = false;

	/**
	 * An edited bulletin can be discarded silently unless it was modified; a new one only when it
	 * holds no data. Example: a new bulletin with the text "Hi" has bulletinDidLoad false and
	 * bulletinHasData true, so the result is false and the confirm dialog is shown. While a
	 * bulletin is still loading it is judged like a new one.
	 */
	private boolean bulletinCanBeDiscardedWithoutAsking()
	{

		if (bulletinDidLoad && bulletinModified())
		{
			return false;
		}

		return bulletinDidLoad || !bulletinHasData();
	}

	private boolean bulletinHasData()
	{
		// Any one of an image, a resource or some text counts as data.
		if (lightBulletinImageView.getLightBulletinImage() != null)
		{
			return true;
		}

		if (!checkedElementIds.isEmpty())
		{
			return true;
		}

		return bulletinEditText.getText().length() > 0;
	}

	private boolean bulletinModified()
	{
		// When both the loaded bulletin and the view have a first image, the two are compared by
		// original file id; in every other case an image change is reported only when the view now
		// shows an image.
		if (lightBulletin == null ||
					lightBulletin.getAttachedImages() == null || lightBulletin.getAttachedImages().isEmpty() ||
					lightBulletin.getAttachedImages().get(0) == null ||
					lightBulletinImageView.getLightBulletinImage() == null)
		{
			if (lightBulletinImageView.getLightBulletinImage() != null)
			{
				return true;
			}
		}
		else
		{
			if (lightBulletinImageView.getLightBulletinImage().getOriginalFileId() !=
						lightBulletin.getAttachedImages().get(0).getOriginalFileId())
			{
				return true;
			}
		}
		// An element id added or removed since loading makes the maps unequal.
		if (!checkedElementIds.equals(originalCheckedElementIds))
		{
			return true;
		}

		// For a new bulletin originalText is null, so this part is always false and the earlier
		// checks decide.
		return originalText != null && !originalText.equals(bulletinEditText.getText().toString());
	}

	/**
	 * Shared by the back key and the toolbar home button; leaving the screen goes through
	 * superOnBackPressed because onBackPressed itself routes back here.
	 */
	private void cancel()
	{

		if (bulletinCanBeDiscardedWithoutAsking())
		{
			hideSoftKeyboard();
			superOnBackPressed();

			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreateEditLightBulletin.this);
		builder.setTitle(getString(R.string.dialogHeaderCancelBulletin));
		builder.setMessage(getString(R.string.dialogTextCancelBulletin));
		builder.setPositiveButton(getString(R.string.dialogPositiveCancelBulletin), (dialog, which) ->
		{
			hideSoftKeyboard();
			superOnBackPressed();
		});
		builder.setNegativeButton(getString(R.string.dialogNegativeCancelBulletin), (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/**
	 * Replaces only the part after the last dot, and only when that dot is neither the first nor
	 * the last character. Example: "a.b.png" with "jpg" gives "a.b.jpg", while ".png" has its dot
	 * at index 0 and becomes ".png.jpg".
	 */
	private String changeExtension(String fileName, String targetFileExtension)
	{
		int extensionNumericCharsIndex = fileName.lastIndexOf('.');

		if (extensionNumericCharsIndex > 0 && extensionNumericCharsIndex < fileName.length() - 1)
		{
			fileName = fileName.substring(0, extensionNumericCharsIndex);
		}

		return fileName + "." + targetFileExtension;
	}

	private void createBulletin()
	{
		// The create call returns only an identifier, so concatMap fetches the full bulletin by
		// that id; handleCreateBulletinSuccess then has the id and dates needed for the image
		// upload. The element ids come from a HashMap key set, so their order is unspecified.
		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .createLightBulletin(new LightBulletinAddInputDataV1(
								   courseId, bulletinEditText.getText().toString(), bulletinCommentsSwitch.isChecked(),
								   new ArrayList<>(checkedElementIds.keySet()), fromDateTime, toDateTime
							   ))
							   .concatMap(identifier -> RetrofitSingleton.getAuth().create(CourseService.class)
								   .getLightBulletin(identifier.getLightBulletinId()))
							   .subscribe(this::handleCreateBulletinSuccess, this::handleCreateBulletinError));
	}

	/**
	 * Rolls back a bulletin that was just created when its image upload fails; on success
	 * lightBulletin is cleared so that the next send goes through createBulletin again.
	 */
	private void deleteLightBulletin(Long lightBulletinId)
	{
		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .deleteLightBulletin(lightBulletinId)
							   .subscribe(message -> lightBulletin = null, this::handleDeleteBulletinError));
	}

	/**
	 * Greys out the add-image text and icon, swaps the accessibility description and makes the
	 * button unclickable; renderListOfElementLinks calls it while resources are listed.
	 */
	private void disableImage()
	{
		View bulletinAddImageLayout = findViewById(R.id.bulletinAddImageViewLayout);

		TextView bulletinAddImageText = bulletinAddImageLayout.findViewById(R.id.btnAddImageText);
		bulletinAddImageText.setContentDescription(getString(R.string.add_image_disabled));
		bulletinAddImageText.setTextColor(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorSecondary));
		bulletinAddImageIcon.setColorFilter(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorSecondary));
		findViewById(R.id.bulletinAddImageView).setClickable(false);
	}

	/**
	 * Same greying for the add-resources button; it is used once an image is attached.
	 */
	private void disableResources()
	{
		View bulletinAddResourcesLayout = findViewById(R.id.bulletinAddResourcesView);

		TextView bulletinAddResourcesContentDescription = bulletinAddResourcesLayout.findViewById(R.id.btnAddResourcesText);
		bulletinAddResourcesContentDescription.setTextColor(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorSecondary));
		bulletinAddResourcesIcon.setColorFilter(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorSecondary));
		bulletinAddResourcesContentDescription.setContentDescription(getString(R.string.add_resources_disabled));
		findViewById(R.id.bulletinAddResourcesView).setClickable(false);
	}

	/**
	 * Besides restoring colours and clickability, this makes the add-image layout visible again.
	 */
	private void enableImage()
	{
		View bulletinAddImageLayout = findViewById(R.id.bulletinAddImageViewLayout);

		TextView bulletinAddImageText = bulletinAddImageLayout.findViewById(R.id.btnAddImageText);
		findViewById(R.id.bulletinAddImageViewLayout).setVisibility(View.VISIBLE);
		bulletinAddImageText.setTextColor(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorPrimary));
		bulletinAddImageIcon.setColorFilter(ThemeUtilsKt.getThemeAttribute(this, R.attr.colorPrimary));
		bulletinAddImageText.setContentDescription(getString(R.string.add_image_enabled));
		findViewById(R.id.bulletinAddImageView).setClickable(true);
	}

	/**
	 * Also makes the avatar block visible along with the add-resources button.
	 */
	private void enableResources()
	{
		View bulletinAddResourcesLayout = findViewById(R.id.bulletinAddResourcesView);

		TextView bulletinResourcesText = bulletinAddResourcesLayout.findViewById(R.id.btnAddResourcesText);
		findViewById(R.id.bulletinAddResourcesView).setVisibility(View.VISIBLE);
		findViewById(R.id.llStreamDetailAvatar).setVisibility(View.VISIBLE);
		bulletinResourcesText.setTextColor(ThemeUtilsKt.getThemeAttribute(this, android.R.attr.textColorPrimary));
		bulletinAddResourcesIcon.setColorFilter(ThemeUtilsKt.getThemeAttribute(this, R.attr.colorPrimary));
		bulletinResourcesText.setContentDescription(getString(R.string.add_resources_enabled));
		findViewById(R.id.bulletinAddResourcesView).setClickable(true);
	}

	/**
	 * An invalid schedule gets a specific message and any other failure gets the generic one.
	 * Because a null start date counts as invalid there, any failure of a bulletin without a start
	 * date shows the date-range message.
	 */
	private void generateErrorMessageOnSend()
	{
		if (!isBulletinScheduleDateValid(fromDateTime, toDateTime))
		{
			showErrorOnSendDialog(getString(R.string.inValidDateRangeBulletin));

			return;
		}

		showErrorOnSendDialog(getString(R.string.send_request_failed_general));

	}

	/**
	 * A content URI outside onActivityResult is resolved through MediaStore's DATA column; any
	 * other URI uses its path directly. If the query yields no row, the result is a File built
	 * from the URI path and a random 16-character name ending in .jpg.
	 */
	private File getFileFromURI(Uri uri, Activity activity, boolean onActivityResult)
	{
		String path = null;

		if (uri != null && "content".equals(uri.getScheme()) && !onActivityResult)
		{
			// Only the DATA column is requested, and only the first row is read; the cursor is
			// closed in both cases.
			Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

			if (cursor == null)
			{
				Log.appError("Cursor was null when trying to get file from URI.");

				return null;
			}

			if (cursor.moveToFirst())
			{
				path = cursor.getString(0);
			}
			cursor.close();
		}
		else if (uri != null)
		{
			path = uri.getPath();
		}
		else
		{
			Log.appError("Source was null while getting file from uri.");

			return null;
		}

		if (path != null)
		{
			return new File(path);
		}
		else if (uri != null && uri.getPath() != null)
		{
			return new File(uri.getPath(), Utility.getRandomString(16) + ".jpg");
		}

		return null;
	}

	/**
	 * Fetches one page of 100 links; handleElementLinksPage requests the next page itself, so the
	 * chain runs from page 0 until a page comes back empty.
	 */
	private void getLightBulletinElementLinks(int lightBulletinId, ArrayList<ElementLink> list, int page)
	{
		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .getLightBulletinElementLinks(lightBulletinId, page, 100)
							   .subscribe(data -> handleElementLinksPage(list, lightBulletinId, page, data),
								   this::handleElementLinksError));
	}

	/**
	 * Passed as the time period to the bulletins list: Scheduled when the start lies in the
	 * future, otherwise Current, which also covers a null start.
	 */
	private LightBulletinTimePeriod getTimePeriodFilter()
	{
		LightBulletinTimePeriod timePeriod = LightBulletinTimePeriod.Current;

		if (fromDateTime != null && fromDateTime.isAfterNow())
		{
			timePeriod = LightBulletinTimePeriod.Scheduled;
		}
		return timePeriod;

	}

	private void gotListOfElementLinks(ArrayList<ElementLink> list)
	{
		// Merges the loaded links into the checked map and then snapshots it, so that freshly
		// loaded links do not count as user changes. HashMap.clone is shallow, so both maps share
		// the same ElementLink objects.
		for (ElementLink link : list)
		{
			checkedElementIds.put(link.getElementId(), link);
		}

		originalCheckedElementIds = (HashMap<Long, ElementLink>) checkedElementIds.clone();
		renderListOfElementLinks();
	}

	/**
	 * A future start is valid on its own; a past start needs an end that is after it and still in
	 * the future. Example: a start from yesterday with an end tomorrow is valid, a start from
	 * yesterday with no end is not, and a null start is always invalid.
	 */
	private boolean isBulletinScheduleDateValid(DateTime fromDateTime, DateTime toDateTime)
	{
		if (fromDateTime != null)
		{
			if (fromDateTime.isAfterNow())
			{
				return true;
			}
			else
			{
				return toDateTime != null && fromDateTime.isBefore(toDateTime) && toDateTime.isAfterNow();
			}
		}

		return false;
	}

	private void handleCreateBulletinSuccess(LightBulletin lightBulletin)
	{
		this.lightBulletin = lightBulletin;

		// An image with a URL is uploaded against the new bulletin's id with isEdit false, so an
		// upload failure deletes the bulletin; without an image the user goes straight to the
		// bulletins list.
		if (lightBulletinImageView.getLightBulletinImage() != null
					&& lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl() != null)
		{
			Uri imageUri = Uri.parse(lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl());
			sendImageAsAttachment(
				courseId, personCourse, imageUri, lightBulletinImageView.getFilename(),
				this.lightBulletin.getLightBulletinId().longValue(), false
			);
		}
		else
		{
			hideSoftKeyboard();
			enableMenuOption();
			ActivityCourseBulletins.openThis(getActivity(), courseId, personCourse.getTitle(), personCourse,
																			 (CourseFeature) getIntent().getExtras()
																								.getSerializable("key_course_features"),
																			 getTimePeriodFilter()
			);
		}
	}

	/**
	 * Re-enables the send item so the user can try again, then explains the failure.
	 */
	private void handleCreateBulletinError(Throwable throwable)
	{
		enableMenuOption();
		generateErrorMessageOnSend();
	}

	private void handleDeleteBulletinError(Throwable throwable)
	{
		enableMenuOption();
		generateErrorMessageOnSend();
	}

	/**
	 * Stops only on an empty page, so a last page that is full costs one more request. Example:
	 * 230 links arrive as 100, 100 and 30, and page 3 comes back empty and ends the chain.
	 */
	private void handleElementLinksPage(ArrayList<ElementLink> list, int lightBulletinId, int page, EntityListOfElementLink entityListOfElementLink)
	{
		if (entityListOfElementLink.getEntityArray().size() == 0)
		{
			gotListOfElementLinks(list);
		}
		else
		{
			list.addAll(entityListOfElementLink.getEntityArray());
			getLightBulletinElementLinks(lightBulletinId, list, page + 1);
		}
	}

	/**
	 * Uses only the cached page carried by a no-connectivity error; pages already gathered in the
	 * holder are not merged in. With no cache, nothing is rendered and the snapshot stays as it
	 * was.
	 */
	private void handleElementLinksError(Throwable throwable)
	{
		EntityListOfElementLink list =
			NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);

		if (list != null && list.getEntityArray() != null)
		{
			gotListOfElementLinks(list.getEntityArray());
		}
	}

	private void handleLightBulletinFetched(LightBulletin lightBulletin)
	{
		this.lightBulletin = lightBulletin;
		onLightBulletinLoaded();
	}

	/**
	 * A failed load leaves through cancel; bulletinDidLoad is still false there, so the screen
	 * closes silently unless the user has already entered data.
	 */
	private void handleLoadLightBulletinError(Throwable throwable)
	{
		onBackPressed();
	}

	/**
	 * The close icon removes the link from the checked map; a tap on the title opens the resource.
	 * After the last link is removed, focus moves to the add-resources button.
	 */
	private void bindResourceClickListener(ListItemElementLink link)
	{
		link.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
		{
			@Override
			public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view)
			{
				super.wasClicked(baseViewHolder, clickListenerType, view);

				if (view.getId() == R.id.imageViewClose)
				{
					removeListItemElementLink(link);
					if (listOfCourseResources.getAdapter().getItemsArrayList().isEmpty())
					{
						findViewById(R.id.bulletinAddResourcesView).clearFocus();
						findViewById(R.id.bulletinAddResourcesView).requestFocus();
					}
				}
				else
				{
					tappedStreamResources(link.getElementLink());
				}
			}
		}, new int[]{R.id.imageViewClose, R.id.listItemElementLinkTitle});
	}

	/**
	 * Called for transport errors on both create and edit uploads. Like a failure reported in the
	 * response body, it deletes only a bulletin just created, then shows the generic failure message.
	 */
	private void handleImageAttachmentError(Long lightBulletinId, boolean isEdit, Throwable throwable)
	{
		if (!isEdit)
		{
			// Only a bulletin created in this send is rolled back; an edited one keeps its saved
			// state.
			deleteLightBulletin(lightBulletinId);
		}
		showErrorOnSendDialog(getString(R.string.send_request_failed_general));
	}

	/**
	 * Used by updateBulletin to find element ids that must be attached.
	 */
	private boolean isNotOriginalElement(Long elementId)
	{
		return !originalCheckedElementIds.containsKey(elementId);
	}

	/**
	 * Used by updateBulletin to find original element ids that must be detached.
	 */
	private boolean isNotCheckedElement(Long elementId)
	{
		return !checkedElementIds.containsKey(elementId);
	}

	/**
	 * Runs with the update response and chooses between going straight to the detail view and
	 * uploading a new image. There is an upload when the view holds an image and the bulletin had
	 * none, or when the image URL differs from the first attached one. There is no upload when
	 * there is no image in the view or the URL is unchanged.
	 */
	private void handleUpdateImageAttachment(String filename)
	{
		Uri uri;
		if (lightBulletinImageView.getLightBulletinImage() == null
					|| lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl() == null)
		{
			enableMenuOption();

			// Navigation is posted to the UI thread before the detail screen for the bulletin is
			// opened.
			runOnUiThread(() ->
			{
				hideSoftKeyboard();

				ActivityDetailViewCourseBulletin.openThis(ActivityCreateEditLightBulletin.this, courseId,
																												 personCourse, courseFeature, courseName,
																												 lightBulletin.getLightBulletinId()
				);
			});
		}
		else if (lightBulletin == null || lightBulletin.getAttachedImages() == null || lightBulletin.getAttachedImages().isEmpty())
		{
			uri = Uri.parse(lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl());
			sendImageAsAttachment(
				courseId, personCourse, uri, lightBulletinImageView.getFilename(),
				lightBulletin.getLightBulletinId().longValue(), true
			);
		}
		else if (lightBulletin != null && lightBulletin.getAttachedImages() != null &&
						 lightBulletin.getAttachedImages().size() > 0 &&
						 !lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl()
								.equals(lightBulletin.getAttachedImages().get(0)
									.getOriginalFileUrl()))
		{
			uri = Uri.parse(lightBulletinImageView.getLightBulletinImage().getOriginalFileUrl());
			sendImageAsAttachment(
				courseId, personCourse, uri, lightBulletinImageView.getFilename(),
				lightBulletin.getLightBulletinId().longValue(), true
			);
		}
		else
		{
			enableMenuOption();

			runOnUiThread(() ->
			{
				hideSoftKeyboard();

				ActivityDetailViewCourseBulletin.openThis(ActivityCreateEditLightBulletin.this, courseId,
																												 personCourse, courseFeature, courseName,
																												 lightBulletin.getLightBulletinId()
				);
			});
		}
	}

	private void handleUpdateBulletinError(Throwable throwable)
	{
		enableMenuOption();
		generateErrorMessageOnSend();
	}

	private void loadLightBulletin(Integer bulletinId)
	{
		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .getLightBulletin(bulletinId)
							   .subscribe(this::handleLightBulletinFetched, this::handleLoadLightBulletinError));
	}

	/**
	 * The relative publish time alone, or "time via location" when the item has both a location
	 * title and a light bulletin.
	 */
	public static String makeStreamSubTitle(Context context, StreamItemV2 streamItem)
	{
		if (!TextUtils.isNullOrEmpty(streamItem.getLocationTitle()) && streamItem.getLightBulletin() != null)
		{
			return context.getString(R.string.relativeTimeViaLocation,
									 DateTimeUtils.getRelativeTimeString(context, streamItem.getPublishedDate().toDateTime()),
									 streamItem.getLocationTitle()
			);
		}

		return DateTimeUtils.getRelativeTimeString(context, streamItem.getPublishedDate().toDateTime());
	}

	private void onLightBulletinLoaded()
	{
		// Starts edit mode: resets the attach and detach lists and the image-delete flag, and sets
		// the edit title and the author name.
		bulletinDidLoad = true;
		deleteAttachedImage = false;
		elementIdsToDetach = new ArrayList<>();
		elementIdsToAttach = new ArrayList<>();
		getSupportActionBar().setTitle(getString(R.string.tinyEditBulletin));
		title.setText(PersonManager.getPersonProfile().getFullName());
		String myText = lightBulletin.getText();
		SpannableString mySpannableText = new SpannableString(TextUtils.getStyledText(myText));
		bulletinEditText.setText(TextUtils.addUrlSpans(mySpannableText));
		// Read after setText, so it matches the styled text as displayed rather than the raw
		// server text; otherwise an untouched bulletin could already look modified.
		originalText = bulletinEditText.getText().toString();
		bulletinEditText.setSelection(bulletinEditText.getText().length());

		// A stored image is shown with its remove button, and the resource button is greyed,
		// matching the one-image-or-resources layout; without an image the add-image button stays
		// usable.
		if (lightBulletin.getAttachedImages() != null &&
					lightBulletin.getAttachedImages().size() > 0)
		{
			disableResources();
			enableImage();
			lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
			lightBulletinImageView.setVisibility(View.VISIBLE);
			findViewById(R.id.btnRemoveAttachedImage).setVisibility(View.VISIBLE);
			findViewById(R.id.bulletinAddImageView).setClickable(false);
			findViewById(R.id.btnAddImageText).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.bulletinAddImageView).setClickable(true);
			findViewById(R.id.btnAddImageText).setVisibility(View.VISIBLE);
		}

		// The switch, the dates and the schedule text are taken from the loaded bulletin, so a
		// later unchanged update sends the same values back.
		bulletinCommentsSwitch.setChecked(lightBulletin.isAllowComments());
		fromDateTime = lightBulletin.getActiveFromDate();
		toDateTime = lightBulletin.getActiveToDate();
		setScheduleText();

		// Links are fetched only when the bulletin reports resources; otherwise
		// originalCheckedElementIds stays empty.
		if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources())
		{
			getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), elementLinksPaginationHolder, 0);
		}
	}

	private void removeListItemElementLink(ListItemElementLink contactLink)
	{
		// A link without an element id cannot be a map key, so it is logged and left in place.
		if (contactLink.getElementLink().getElementId() != null)
		{
			checkedElementIds.remove(contactLink.getElementLink().getElementId());
			renderListOfElementLinks();
		}
		else
		{
			Log.appError("ID was null when trying to remove new contact,");
		}
	}

	private void renderListOfElementLinks()
	{
		// The list is rebuilt from the map values, so its order follows the HashMap, not the order
		// in which links were picked.
		ArrayList<ElementLink> list = new ArrayList<>(this.checkedElementIds.values());
		listOfCourseResources.getAdapter().removeTemporaryListItems();
		Iterator<ElementLink> iterator = list.iterator();
		List<ListItemElementLink> listItemElementLinks = new ArrayList<>();

		while ((iterator.hasNext()))
		{
			listItemElementLinks.add(new ListItemElementLink(iterator.next(), true));
		}

		Iterator<ListItemElementLink> iterator2 = listItemElementLinks.iterator();

		while (iterator2.hasNext())
		{
			bindResourceClickListener(iterator2.next());
		}

		listOfCourseResources.getAdapter().setItems(
			listItemElementLinks.toArray(new ListItemElementLink[listItemElementLinks.size()]));
		// An empty resource list makes the image button available again, and any listed resource
		// greys it out.
		if (listOfCourseResources.getAdapter().getItemsArrayList().isEmpty())
		{
			enableImage();
		}
		else
		{
			disableImage();
		}
	}

	/**
	 * Opens the image through the content resolver, uploads it, and then records the returned
	 * preview and original files on the bulletin with a second update. If the stream cannot be
	 * opened, the user is sent to the bulletins list without an image, even when editing.
	 */
	private void sendImageAsAttachment(int courseId, PersonCourse personCourse, Uri imageUri, String filename,
																		 Long lightBulletinId, boolean isEdit)
	{
		InputStream inputStream;

		try
		{
			inputStream =  getContentResolver().openInputStream(imageUri);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			enableMenuOption();
			ActivityCourseBulletins.openThis(getActivity(), courseId, personCourse.getTitle(), personCourse,
																			 (CourseFeature) getIntent().getExtras()
																								.getSerializable("key_course_features"),
																			 getTimePeriodFilter()
			);
			return;
		}

		if (inputStream == null)
		{
			Toast.makeText(this, getString(R.string.imageUploadFailed), Toast.LENGTH_SHORT).show();
			enableMenuOption();
			ActivityCourseBulletins.openThis(getActivity(), courseId, personCourse.getTitle(), personCourse,
																			 (CourseFeature) getIntent().getExtras()
																								.getSerializable("key_course_features"),
																			 getTimePeriodFilter()
			);
			return;
		}

		BaseActivity.sendActionEventAnalytics("Sending-Attachment-IM");
		PickOrTakePicture.getFileFromURI(imageUri, this, true);

		// A missing name is replaced by a random 16-character string, which has no extension.
		if (TextUtils.isNullOrEmpty(filename))
		{
			filename = Utility.getRandomString(16);
		}

		String finalFilename = filename;

		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .uploadLightBulletinImageFile(lightBulletinId, finalFilename, CommonService.CommonUtility.prepareFilePartfromInputStream(
								   finalFilename, inputStream))
							   .concatMap(lightBulletinImageSaveResult ->
							   {
								   // The upload can fail inside its response body as well as on
								   // the transport. In that case a new bulletin is deleted and the
								   // server's message is shown.
								   if (lightBulletinImageSaveResult.isError())
								   {
									   if (!isEdit)
									   {
										   deleteLightBulletin(lightBulletinId);
									   }

									   showErrorOnImageUploadDialog(lightBulletinImageSaveResult.getErrorMessage());

									   // Emits nothing, so the success handler below never runs
									   // and the user stays on this screen.
									   return Observable.empty();
								   }

								   ArrayList<LightBulletinInputImageDataV1> list = new ArrayList<>();
								   list.add(new LightBulletinInputImageDataV1(
									   lightBulletinImageSaveResult.getPreviewFile(),
									   lightBulletinImageSaveResult.getOriginalFile()
								   ));

								   // Sends the dates stored on lightBulletin; for a new bulletin
								   // these are the ones from the fetch that followed creation.
								   return RetrofitSingleton.getAuth().create(CourseService.class)
											.updateLightBulletin(new LightBulletinUpdateInputDataV1(
												lightBulletinId, list, lightBulletin.getActiveFromDate(),
												lightBulletin.getActiveToDate()
											));
							   }).subscribe(data ->
							   {
								   hideSoftKeyboard();
								   enableMenuOption();

								   // An edit returns to the bulletin's detail view, and a create
								   // returns to the list filtered by getTimePeriodFilter.
								   if (isEdit)
								   {
									   ActivityDetailViewCourseBulletin.openThis(ActivityCreateEditLightBulletin.this,
																														   courseId, personCourse,
																														   courseFeature, courseName,
																														   lightBulletin.getLightBulletinId()
									   );
								   }
								   else
								   {
									   ActivityCourseBulletins.openThis(ActivityCreateEditLightBulletin.this, courseId,
																										personCourse.getTitle(),
																										personCourse,
																										(CourseFeature) getIntent().getExtras()
																														   .getSerializable("key_course_features"),
																										getTimePeriodFilter()
									   );
								   }
							   }, throwable -> handleImageAttachmentError(lightBulletinId, isEdit, throwable)));
	}

	/**
	 * With no dates the text reads always active; with no end, or the FOREVER end, it reads start
	 * followed by no expiration; otherwise it reads start followed by end. A null start is shown
	 * as publish immediately.
	 */
	private void setScheduleText()
	{
		String defaultScheduleText = getString(R.string.publishImmediately);

		if (fromDateTime != null)
		{
			defaultScheduleText = DateTimeUtils.getCourseBulletinDateFormat(this, fromDateTime);
		}

		if (fromDateTime == null && toDateTime == null)
		{
			TextView scheduleText = findViewById(R.id.textViewScheduleText);
			scheduleText.setText(getString(R.string.alwaysActiveBulletin));
		}
		else if (toDateTime == null || toDateTime.isEqual(ActivityCourseBulletinSchedule.FOREVER))
		{
			TextView scheduleText = findViewById(R.id.textViewScheduleText);
			scheduleText.setText(defaultScheduleText + " - " + getString(R.string.toWithoutExpiration));
		}
		else
		{
			TextView scheduleText = findViewById(R.id.textViewScheduleText);
			scheduleText.setText(defaultScheduleText + " - " + DateTimeUtils.getCourseBulletinDateFormat(this,
																																																	 toDateTime
			));
		}
	}

	private void showErrorFileExtensionNotAllowedDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.allowedImagesExtensions));
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	private void showErrorOnImageUploadDialog(LocalizedText error)
	{
		enableMenuOption();
		// A missing localized key falls back to "default". Missing or empty arguments are replaced
		// by a single empty string so that the format call always gets an argument.
		int errorId =
			CourseBulletinImageUploadError.getErrorMessageResourceId(
				error.getLocalizedKey() != null ? error.getLocalizedKey() : "default");
		String message = getString(errorId, error.getLocalizedArgs() != null && !error.getLocalizedArgs().isEmpty()
																				? error.getLocalizedArgs().toArray() : new String[]{""}
		);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	private void showErrorOnSendDialog(String message)
	{
		enableMenuOption();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// The dialog is not shown while the activity is finishing, because it could not be
		// attached to a closing window.
		if (!getActivity().isFinishing())
		{
			dialog.create().show();
		}
	}

	private void showOrHideAddResourcesButton(CourseFeature feature)
	{
		// The add-resources button is shown only when the course features include
		// "Course.Resources".
		if (feature.findFeature("Course.Resources") == null)
		{
			findViewById(R.id.bulletinAddResourcesView).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.bulletinAddResourcesView).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Calls the base back handling directly, skipping this class's onBackPressed, and then plays
	 * the closing slide animation.
	 */
	private void superOnBackPressed()
	{
		super.onBackPressed();
		getActivity()
			.overridePendingTransition(R.anim.stay_visible_exit, R.anim.slide_from_right_to_left);
	}

	private void tappedStreamResources(ElementLink link)
	{
		// The content URL is preferred, with the plain URL as a fallback.
		String resourceUrl = link.getContentUrl() != null ? link.getContentUrl() : link.getUrl();

		// A folder opens the course resources screen only when the intent carries a course id;
		// every other case opens the resource URL in the web view.
		if (getIntent().getExtras().containsKey("key_course_id") &&
					link.getElementType().toLowerCase().equals("folder"))
		{
			BaseActivity.setAnalyticsScreenNameAndSend(
				"Course-open-resource-from-stream-type-" + link.getElementType());
			ActivityCourseResources.openThis(
				this,
				getIntent().getExtras().getInt("key_course_visit_course_id", -1),
				link.getElementId(), link.getTitle()
			);
		}
		else
		{
			BaseActivity.setAnalyticsScreenNameAndSend(
				"Course-open-resource-from-stream-to-web-view-type-" + link.getElementType());
			ActivityWebView.openThis(this, resourceUrl, getIntent().getExtras()
				.getInt("key_course_visit_course_id", -1));
		}

		getActivity().overridePendingTransition(R.anim.slide_from_left_to_right, R.anim.stay_visible);
	}

	private void updateBulletin()
	{
		// Newly checked elements are attached, unchecked original elements are detached
		ArrayList<Long> keys = new ArrayList<>(checkedElementIds.keySet());
		ArrayList<Long> toAttachList = new ArrayList<>();

		for (Long elementId : keys)
		{
			if (isNotOriginalElement(elementId))
			{
				toAttachList.add(elementId);
			}
		}

		// Example: with original ids {1, 2} and checked ids {2, 3}, 3 is attached and 1 is
		// detached.
		elementIdsToAttach = toAttachList;

		ArrayList<Long> originalKeys = new ArrayList<>(originalCheckedElementIds.keySet());
		ArrayList<Long> toDetachList = new ArrayList<>();

		for (Long elementId : originalKeys)
		{
			if (isNotCheckedElement(elementId))
			{
				toDetachList.add(elementId);
			}
		}

		elementIdsToDetach = toDetachList;
		// No new image data is sent here (null); a newly chosen image is handled afterwards by
		// handleUpdateImageAttachment.
		disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
							   .updateLightBulletin(
								   new LightBulletinUpdateInputDataV1(
									   lightBulletin.getLightBulletinId().longValue(), elementIdsToDetach, deleteAttachedImage,
									   bulletinEditText.getText().toString(),
									   elementIdsToAttach, null, bulletinCommentsSwitch.isChecked(),
									   lightBulletin.getActiveFromDate(), lightBulletin.getActiveToDate()
								   ))
							   .subscribe(this::handleUpdateImageAttachment, this::handleUpdateBulletinError));
	}

	/**
	 * The bulletin id is read back in onCreate, where -1 means a new bulletin.
	 */
	public static void openThis(Context context, Integer courseId, String courseName, PersonCourse personCourse,
															CourseFeature courseFeature, boolean isDisableBulletinCommentsAsDefault,
															Integer id
	)
	{
		Bundle bundle = initializeBundleForActivity(courseId);
		bundle.putSerializable("key_person_course", personCourse);
		bundle.putSerializable("key_course_features", courseFeature);
		bundle.putString("key_course_name", courseName);
		bundle.putBoolean("key_is_disable_bulletin_comments_as_default", isDisableBulletinCommentsAsDefault);
		bundle.putInt("key_lightbulletin", id);
		startActivityWithBundle(context, ActivityCreateEditLightBulletin.class, bundle);
	}

	/**
	 * Clears the sending flag and rebuilds the menu, so that onPrepareOptionsMenu can enable send
	 * again.
	 */
	public void enableMenuOption()
	{
		isBulletinSent = false;
		invalidateOptionsMenu();
	}

	/**
	 * Supplies empty creation extras instead of the default ones built from the activity.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras()
	{
		return CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Request codes are routed in order: schedule screen, picture editor, cropper (69), resource
	 * chooser (1283), then the picture picker for everything else.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityCourseBulletinSchedule.requestCode)
		{
			Serializable from = data.getSerializableExtra(ActivityCourseBulletinSchedule.KEY_FROM_DATETIME);
			Serializable to = data.getSerializableExtra(ActivityCourseBulletinSchedule.KEY_TO_DATETIME);
			fromDateTime = (DateTime) from;
			toDateTime = (DateTime) to;
			// When editing, the new dates are copied onto the bulletin as well, because
			// updateBulletin sends lightBulletin's dates rather than these fields.
			if (bulletinDidLoad)
			{
				lightBulletin.setActiveFromDate(fromDateTime);
				lightBulletin.setActiveToDate(toDateTime);
			}

			setScheduleText();
		}
		else if (requestCode == ActivityEditPicture.requestCode && resultCode == RESULT_OK)
		{
			String croppedImageFilePath = data.getExtras().getString(KEY_ROTATED_FILE_PATH);
			String croppedImageFileName = data.getExtras().getString(KEY_ROTATED_FILE_NAME);
			((TextView) findViewById(R.id.btnAddImageText)).setText(croppedImageFileName);
			((TextView) findViewById(R.id.btnAddImageText)).setVisibility(View.INVISIBLE);
			// Marks the image as cropped, and the returned file path becomes the image source.
			lightBulletinImageView.setCroppedImageResult(true);
			lightBulletinImageView.setLightBulletinImage(new LightBulletinImage(croppedImageFilePath));
			lightBulletinImageView.setFilename(croppedImageFileName);
			findViewById(R.id.btnRemoveAttachedImage).setVisibility(View.VISIBLE);
			disableResources();
			enableImage();
			findViewById(R.id.bulletinAddImageView).setClickable(false);
			lightBulletinImageView.setVisibility(View.VISIBLE);
		}
		else if (requestCode == 69 && resultCode == RESULT_OK)
		{
			// The cropper's result goes on to the picture editor, whose result comes back in the
			// branch above.
			Intent i = new Intent(getApplicationContext(), ActivityEditPicture.class);
			Bundle b = new Bundle();
			b.putString(KEY_ORIGINAL_FILE_NAME, PickOrTakePicture.getInstance().getCroppedImageResult().getAbsolutePath());
			i.putExtras(b);
			startActivityForResult(i, ActivityEditPicture.requestCode);
		}
		else if (requestCode == 1283)
		{
			// The chooser returns the whole selection, which replaces the current map rather than
			// merging with it.
			checkedElementIds = (HashMap<Long, ElementLink>) data.getSerializableExtra(KEY_CHECKED_ELEMENTIDS);
			renderListOfElementLinks();
		}
		else
		{
			// A null URI means the picker was cancelled or failed, and nothing changes.
			Uri imageUri = PickOrTakePicture.getInstance().onActivityResult(this, requestCode, resultCode, data);

			if (imageUri == null)
			{
				return;
			}

			// For DOCUMENT_PICTURE_RESULT the picked image is accepted directly after an extension
			// check. For CAMERA_PICTURE_RESULT it goes through bitmap processing, the cropper and
			// ActivityEditPicture, whose results arrive in the branches above.
			if (requestCode == PickOrTakePicture.CAMERA_PICTURE_RESULT || requestCode == PickOrTakePicture.DOCUMENT_PICTURE_RESULT)
			{
				if (requestCode == PickOrTakePicture.DOCUMENT_PICTURE_RESULT)
				{
					// Document picks are resolved through a MediaStore query to get a file name
					// for the extension check. Matching is case-insensitive; ".jpg" and ".jpeg"
					// need the dot, while png, gif and bmp match on the suffix alone. For example,
					// "IMG.PNG" is accepted.
					File file = getFileFromURI(imageUri, getActivity(), false);
					String filename = "";

					if (file != null)
					{
						filename = file.getFileName();
					}

					if (file != null && filename != "" && (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase()
																																										 .endsWith(".jpeg") ||
																										 filename.toLowerCase().endsWith("png") ||
																										 filename.toLowerCase().endsWith("gif") ||
																										 filename.toLowerCase().endsWith("bmp")))
					{
						((TextView) findViewById(R.id.btnAddImageText)).setText(filename);
						((TextView) findViewById(R.id.btnAddImageText)).setVisibility(View.INVISIBLE);
						lightBulletinImageView.setCroppedImageResult(false);
						// The URI string is kept as the image source; sendImageAsAttachment later
						// opens it through the content resolver.
						lightBulletinImageView.setLightBulletinImage(new LightBulletinImage(imageUri.toString()));
						lightBulletinImageView.setFilename(filename);
						findViewById(R.id.btnRemoveAttachedImage).setVisibility(View.VISIBLE);
						disableResources();
						enableImage();
						findViewById(R.id.bulletinAddImageView).setClickable(false);
						lightBulletinImageView.setVisibility(View.VISIBLE);
					}
					else
					{
						showErrorFileExtensionNotAllowedDialog();
					}
				}
				else
				{
					// Camera results use the URI path directly, and the file is processed and then
					// passed to the cropper.
					File file = getFileFromURI(imageUri, getActivity(), true);

					if (file != null)
					{
						PickOrTakePicture.getInstance()
							.processBitmapAndGetFile(file, getActivity(), requestCode == PickOrTakePicture.CAMERA_PICTURE_RESULT, new Action<File>()
							{
								@Override
								public void invoke(File file)
								{
									super.invoke(file);

									if (file != null)
									{
										processedBitmap = file;
										// A free crop first; its result (request code 69) opens the picture editor.
										PickOrTakePicture.getInstance().openImageCropper(processedBitmap, ActivityCreateEditLightBulletin.this);
									}
									else
									{
										// A failed bitmap processing is reported, and no image is
										// attached.
										PickOrTakePicture.getInstance().failedToOpenImage(getActivity());
									}
								}
							});
					}
				}
			}
		}
	}

	/**
	 * Back is routed through cancel so that unsaved data triggers the confirm dialog.
	 */
	@Override
	public void onBackPressed()
	{
		cancel();
	}

	@OnClick(R.id.bulletinAddImageView)
	public void onClickBulletinAddImage(View v)
	{
		PickOrTakePicture.getInstance().openPictureDialogChooser(this);
	}

	/**
	 * The current selection is passed to the chooser, whose result comes back under request code
	 * 1283.
	 */
	@OnClick(R.id.bulletinAddResourcesButton)
	public void onClickBulletinAddResources(View v)
	{
		Bundle b = initializeBundleForActivity(courseId);
		b.putString("key_course_name", courseName);
		b.putSerializable("key_person_course", personCourse);
		b.putSerializable("key_course_features", courseFeature);
		b.putSerializable(KEY_CHECKED_ELEMENTIDS, checkedElementIds);
		Intent i = new Intent(getActivity(), ActivityCourseBulletinAddRemoveResources.class);
		i.putExtras(b);
		startActivityForResult(i, 1283);
	}

	/**
	 * Restores the add-image button and focus, hides the preview and remove button, makes
	 * resources available again, and marks the stored image for deletion on the next update.
	 */
	@OnClick(R.id.bulletinDeleteImageButton)
	public void onClickBulletinDeleteImageButton(View v)
	{
		((TextView) findViewById(R.id.btnAddImageText)).setText(getString(R.string.add_image_enabled));
		((TextView) findViewById(R.id.btnAddImageText)).setVisibility(View.VISIBLE);
		findViewById(R.id.bulletinAddImageView).setClickable(true);
		findViewById(R.id.bulletinAddImageView).clearFocus();
		findViewById(R.id.bulletinAddImageView).requestFocus();
		lightBulletinImageView.setLightBulletinImage(null);
		lightBulletinImageView.setVisibility(View.GONE);
		findViewById(R.id.btnRemoveAttachedImage).setVisibility(View.GONE);
		enableResources();
		deleteAttachedImage = true;
	}

	@OnClick(R.id.bulletinScheduleButton)
	public void onClickSchedule(View v)
	{
		Bundle bundle = initializeBundleForActivity(courseId);
		bundle.putString("key_course_name", courseName);
		bundle.putSerializable("key_person_course", personCourse);
		bundle.putSerializable("key_course_features", courseFeature);

		// When editing, the schedule screen gets the whole bulletin; for a new one it gets the
		// current dates, which may be null.
		if (bulletinDidLoad)
		{
			bundle.putSerializable(KEY_BULLETIN, lightBulletin);
		}
		else
		{
			bundle.putSerializable(ActivityCourseBulletinSchedule.KEY_FROM_DATETIME, fromDateTime);
			bundle.putSerializable(ActivityCourseBulletinSchedule.KEY_TO_DATETIME, toDateTime);
		}

		Intent i = new Intent(getActivity(), ActivityCourseBulletinSchedule.class);
		i.putExtras(bundle);
		startActivityForResult(i, ActivityCourseBulletinSchedule.requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createbulletin);
		setTitle(getText(R.string.newBulletin));
		setSupportActionBar((Toolbar) findViewById(R.id.toolbarID));
		bulletinEditText.clearFocus();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
		getSupportActionBar().setHomeActionContentDescription(R.string.dialogPositiveCancelBulletin);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("");
		isDisableBulletinCommentsAsDefault = getIntent().getExtras()
			.getBoolean(KEY_IS_DISABLE_BULLETIN_COMMENTS_AS_DEFAULT, false);
		// The comments switch starts on unless the caller asked for comments to be disabled by
		// default.
		bulletinCommentsSwitch.setChecked(!isDisableBulletinCommentsAsDefault);
		if (PersonManager.getPersonProfile() != null &&
					PersonManager.getPersonProfile().getProfileImageUrl() != null &&
					!PersonManager.getPersonProfile().getProfileImageUrl().isEmpty())
		{
			ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), bulletinProfileImageView, BitmapUtils.getDefaultDisplayOptions());
		}
		bulletinEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows a toast on each text change once the length reaches the configured
				// maximum.
				if (bulletinEditText.getText().length() >=
							getResources().getInteger(R.integer.maxBulletinLength)) // Max reached
				{
					Toast toast = Toast.makeText(getActivity(), getString(R.string.maxReachedBulletinLength),
																			 Toast.LENGTH_SHORT
					);
					toast.show();
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Rebuilding the menu after each edit lets onPrepareOptionsMenu enable send as
				// soon as there is text.
				invalidateOptionsMenu();
			}
		});
		getSupportActionBar().setTitle(getString(R.string.newBulletin));
		bulletinDidLoad = false;
		int lightbulletinId = getIntent().getExtras().getInt("key_lightbulletin", -1);

		// A bulletin id in the extras switches to edit mode: the bulletin is loaded and the
		// keyboard is kept hidden.
		if (lightbulletinId != -1)
		{
			loadLightBulletin(lightbulletinId);
			setTitle(getString(R.string.tinyEditBulletin));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		enableImage();
		enableResources();
		elementLinksPaginationHolder = new ArrayList<>();
		listOfCourseResources.init(this, new BaseRecycleViewAdapter());
	}

	/**
	 * The send item is tinted and enabled only when there is text; onPrepareOptionsMenu repeats
	 * this check and also considers isBulletinSent.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.actionmenu_activitycreatebulletin, menu);
		Drawable bulletinSendIcon = menu.findItem(R.id.bulletinSendMenuItem).getIcon();

		if (bulletinEditText.getText().length() > 0)
		{
			bulletinSendIcon.setTint(getColor(R.color.textActive));
			menu.findItem(R.id.bulletinSendMenuItem).setEnabled(true);
		}
		else
		{
			bulletinSendIcon.setTint(getColor(R.color.textDisabled));
			menu.findItem(R.id.bulletinSendMenuItem).setEnabled(false);
		}

		menu.findItem(R.id.bulletinSendMenuItem).setIcon(bulletinSendIcon);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Disposing cancels pending requests, so their callbacks do not reach the views of a
		// destroyed screen.
		disposable.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.bulletinSendMenuItem:
			{
				sendBulletin();

				return true;
			}

			case android.R.id.home:
			{
				cancel();

				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.bulletinSendMenuItem);
		Drawable bulletinSendIcon = menu.findItem(R.id.bulletinSendMenuItem).getIcon();

		// Send stays disabled while a send is in progress or while the text is empty.
		if (isBulletinSent || bulletinEditText.getText().length() <= 0)
		{
			bulletinSendIcon.setTint(getColor(R.color.textDisabled));
			item.setEnabled(false);
		}
		else
		{
			bulletinSendIcon.setTint(getColor(R.color.textActive));
			item.setEnabled(true);
		}

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Extras are read on every resume. Android delivers onActivityResult before onResume, so a
		// selection just returned by the chooser is already in the map and is kept, because the
		// intent's map is used only when the current one is empty.
		courseId = getIntent().getExtras().getInt("key_course_id", -1);
		personCourse = (PersonCourse) getIntent().getExtras().getSerializable("key_person_course");
		courseName = getIntent().getExtras().getString("key_course_name", null);
		courseFeature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");
		showOrHideAddResourcesButton(courseFeature);
		if (checkedElementIds == null || checkedElementIds.isEmpty())
			checkedElementIds = (HashMap<Long, ElementLink>) getIntent().getExtras().getSerializable(KEY_CHECKED_ELEMENTIDS);
		if (checkedElementIds == null || checkedElementIds.isEmpty())
			checkedElementIds = new HashMap<Long, ElementLink>();
		setAnalyticsScreenNameAndSend("Stream-Detail-View");
	}

	public void sendBulletin()
	{
		// The send item is disabled before any request starts, so repeated taps cannot send twice;
		// enableMenuOption re-enables it on each outcome.
		isBulletinSent = true;
		invalidateOptionsMenu();

		// Nothing is sent when the course id or the course is missing; otherwise a null
		// lightBulletin selects create and a set one selects update.
		if (courseId != -1 && personCourse != null)
		{
			if (lightBulletin == null)
			{
				createBulletin();

				return;
			}

			updateBulletin();
		}
	}
}
