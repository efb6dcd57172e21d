/*
 * Drives the organisation search screen: it builds the layout, plays a one-time welcome animation
 * when the search input is first touched, and only then starts watching typed text. Each text
 * change is replayed after 500 ms and either clears the list, shows a hidden developer entry for
 * "devmode", or sends an organisation search whose results fill the list with clickable items.
 * Choosing an organisation, or pressing the keyboard action when exactly one result is listed,
 * looks up its site, stores it and opens the login screen. The developer menu and the QR scan
 * result both change the selected environment in ConfigurationSingleton and then restart the app
 * from its starting activity.
 */
package seltavan.app.login;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.Constants;
import seltavan.app.common.EditTextCustom;
import seltavan.app.common.ListItemTemporaryPaginationSpinner;
import seltavan.app.common.MaxWidthRelativeLayout;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Environment;
import seltavan.app.model.jsonclasses.Organisation;
import seltavan.app.model.jsonclasses.Organisations;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;

import com.model.ConfigurationSingleton;
import com.seltavan.apibase.GsonProvider;

public class ActivityOrganisationSearch extends BaseActivity
{
    /**
     * Duration in ms shared by every welcome animation and by the delay before the keyboard opens,
     * so the keyboard appears once the move has finished.
     */
    private static final long ANIMATION_DURATION_GO_TO_LOGIN = 500;
    /**
     * Used both as the intent extra name and as the ModelCache key for the chosen site.
     */
    public static final String KEY_SITE_SELECTED             = "key_site_selected";
    /**
     * Set on the first welcome animation so it runs once per layout; init resets it because
     * setContentView creates fresh views.
     */
    private boolean            viewHasAnimated               = false;
    /**
     * Wall-clock time in ms when the last organisation search was sent, used to allow at most one
     * search per 500 ms.
     */
    private long               lastProcessed                 = 0;

    @BindView(R.id.baseRecycleView)
    BaseRecycleView        baseRecycleView;

    @BindView(R.id.organisationsSearchEditText)
    EditTextCustom organisationsSearchEditText;

    @BindView(R.id.backgroundLinearLayout)
    RelativeLayout backgroundLinearLayout;

    @BindView(R.id.inputContainer)
    MaxWidthRelativeLayout inputContainer;

    @BindView(R.id.seltavanLogo)
    ImageView seltavanLogo;

    @BindView(R.id.messageEditSeparator)
    View messageEditSeparator;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Null when the result did not come from the barcode scanner, so other activity results
        // are ignored here.
        IntentResult scanResult =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null)
        {
            try
            {
                // The scanned contents are parsed as an Environment in JSON; a malformed payload,
                // a missing field or a bad URL all land in the catch below.
                Environment environment =
                    GsonProvider.INSTANCE.getGsonObject()
                        .fromJson(scanResult.getContents(), Environment.class);
                // Only the scheme and host of the sites URL are kept for the environment, so any
                // port, path or query is dropped.
                URL url = new URL(environment.getAllSitesUrl());

                // The client id prefix only decides which sender id is paired with the
                // environment; both branches pass the same client id and base URL.
                if (environment.getClientId().startsWith("YOUR_CLIENT_ID_PREFIX"))
                {
                    ConfigurationSingleton.getInstance().setSelectedEnvironment(
                        "YOUR_GCM_SENDER_ID_1", environment.getClientId(), url.getProtocol()
                        + "://" + url.getHost());
                }
                else
                {
                    ConfigurationSingleton.getInstance().setSelectedEnvironment(
                        "YOUR_GCM_SENDER_ID_2", environment.getClientId(), url.getProtocol()
                        + "://" + url.getHost());
                }

                // Restarts from a fresh task so the new environment is used from the starting
                // activity onwards.
                restartApp();
            }
            catch (Exception ex)
            {
                Log.appStackTrace(ex);
                Toast.makeText(getApplicationContext(),
                    R.string.warningMessageNotifyFailedToApplyNewEnvironmentDetails,
                    Toast.LENGTH_SHORT).show();

                // The app restarts even after a failure, once the toast is shown, so the user
                // returns to the starting activity either way.
                restartApp();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sent on every resume, not only when the activity is first created.
        sendActionEventAnalytics("Institution-Selector");
    }

    /**
     * When the user rotates the screen or some other event that causes the configuration for the
     * mobile app to change
     *
     * @param newConfig Pass the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Both orientations rebuild the whole screen through init, which also resets the welcome
        // animation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            init();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            init();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // The same setup runs again on every orientation change.
        init();
    }

    private void init()
    {
        // Replaces the view tree, so every listener and the animation state below must be set up
        // again on each call.
        setContentView(R.layout.activity_organisation_search);
        Utility.hideKeyboard(this);

        // Setup Actionbar
        setTitle(String.format(
            getString(R.string.labelSearchOrganisationActionbarTitle), Constants.APP_NAME));

        findViewById(R.id.seltavanLogo).setContentDescription(
            String.format(getString(R.string.lbl_ihb), Constants.APP_NAME));

        viewHasAnimated = false;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A new adapter each time, so earlier search results are discarded; the empty information
        // item keeps the list blank until the user types.
        baseRecycleView.init(getActivity(), new BaseRecycleViewAdapter());
        baseRecycleView.getAdapter().setListInformationItem("", false);

        // The keyboard action is a shortcut for choosing the only listed result.
        organisationsSearchEditText.setOnEditorActionListener(
            (v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        // Must follow setContentView so the listeners attach to the new views.
        setupWelcomeAnimations();

        ConfigurationSingleton.getInstance().setBaseSiteUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl());
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Acts only when the list holds exactly one item and it is an organisation; with zero or
        // several items, or a lone spinner or devmode item, nothing happens. Returning false
        // leaves the event unconsumed, so the default editor action still runs.
        if (baseRecycleView != null && baseRecycleView.getAdapter().getItems().length == 1)
        {
            if (baseRecycleView.getAdapter().getItems()[0] instanceof ListItemOrganisation)
            {
                final ListItemOrganisation organisationItem =
                    (ListItemOrganisation) baseRecycleView.getAdapter().getItems()[0];
                requestSite(organisationItem.getOrganisation().getCustomerId());
            }
        }

        return false;
    }

    private void searchOrganisations(final String organisationName)
    {
        // Removes any earlier spinner before adding one, so only one spinner shows while a request
        // is pending.
        baseRecycleView.getAdapter().removeTemporaryListItems();
        baseRecycleView.getAdapter()
            .addLastItem(new ListItemTemporaryPaginationSpinner());

        // The query is trimmed, but the untrimmed name goes to the success handler, which compares
        // it with the current field text to drop stale results.
        RetrofitSingleton.getNonAuth().create(LoginService.class)
            .getOrganisations(organisationName.trim(), Constants.SITES_FILTER)
            .subscribe(
            (Organisations organisations) -> onOrganisationsFound(organisationName, organisations),
            (Throwable errorFromService) -> onOrganisationsSearchFailed(errorFromService));
    }

    private void showDevmodeMenu()
    {
        // Developer environment titles followed by a final "Scan QR Code" entry;
        // onDevmodeOptionSelected matches that exact string, so the two must stay identical.
        final ArrayList<String> options =
            new ArrayList<>(Arrays.asList(DevEnvironments.Companion.getTitles()));

        options.add("Scan QR Code");

        final String[] environmentTitles = options.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_environment_selection_title);
        // The cancel button only closes the dialog; its handler does nothing.
        builder.setNegativeButton(getString(R.string.dialog_button_cancel),
            (dialog, which) -> onDevmodeDialogDismissed(dialog, which));
        builder.setItems(environmentTitles,
            (dialog, which) -> onDevmodeOptionSelected(environmentTitles, dialog, which));
        // Hides the keyboard first so it does not cover the dialog.
        hideSoftKeyboard();
        builder.show();
    }

    private void onDevmodeOptionSelected(
        final String[] environmentTitles, DialogInterface dialog, int which)
    {
        // which indexes the same array that was given to setItems, so the title matches the tapped
        // row.
        String title = environmentTitles[which];
        switch (title)
        {
            case "Scan QR Code":
                // Launches the scanner; its result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.initiateScan();
                break;
            default:
                try
                {
                    // Throws NoSuchElementException when no environment has this title, handled
                    // below.
                    final DevEnvironmentModel env =
                        DevEnvironments.Companion.getEnvironmentByTitle(title);
                    ConfigurationSingleton.getInstance().setSelectedEnvironment(
                        env.getGcmSenderId(), env.getClientId(), env.getUrl());

                    ConfigurationSingleton.getInstance().setBaseSiteUrl(env.getUrl());
                }
                catch (NoSuchElementException ex)
                {
                    Log.appError("Invalid option selected for environment. (DevMode)");
                    // Returns before saving, re-initialising Retrofit or restarting, so the
                    // current environment stays in effect.
                    return;
                }
                // Persists first, then rebuilds the Retrofit clients with init(true), then
                // restarts, so the new task runs against the chosen environment.
                ConfigurationSingleton.getInstance().save();
                RetrofitSingleton.getInstance().init(true);
                restartApp();
                break;
        }
    }

    private void restartApp()
    {
        // NEW_TASK with CLEAR_TASK finishes every activity in the current task and makes the
        // starting activity the new root; NO_ANIMATION skips the transition.
        Intent startActivity = new Intent(this.getApplicationContext(),
            ActivityAppStartingPoint.class);
        startActivity.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(startActivity);
    }

    public static void onDevmodeDialogDismissed(DialogInterface dialog, int which)
    {

    }

    // region Animations
    private void setupWelcomeAnimations()
    {
        // A click on any of these three views starts the welcome animation; the listener detaches
        // itself from all three after the first run.
        inputContainer.setOnClickListener(animateUpClickListener);

        organisationsSearchEditText.setOnClickListener(animateUpClickListener);

        messageEditSeparator.setOnClickListener(animateUpClickListener);

        // Focus gained without a click, such as through keyboard navigation, still starts the
        // animation through a synthetic click.
        organisationsSearchEditText.setOnFocusChangeListener(
            (View v, boolean hasFocus) -> onSearchFocusChanged(v, hasFocus));
    }

    private void openKeyboard()
    {
        // Delayed by the animation duration so the keyboard opens after the input has moved into
        // place.
        new Handler().postDelayed(() -> showKeyboard(), ANIMATION_DURATION_GO_TO_LOGIN);
    }

    private void showKeyboard()
    {
        showSoftKeyboard(organisationsSearchEditText);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            if (!viewHasAnimated)
            {
                // callOnClick runs the animateUpClickListener still attached to the field; after
                // the first run that listener is removed and this check also skips the call.
                organisationsSearchEditText.callOnClick();
            }
        }
    }

    /* -- Listener -- */
    private View.OnClickListener animateUpClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View viewClicked)
        {
            // Stops a second run when both the click path and the focus path fire.
            if (viewHasAnimated)
            {
                Log.appWarning("Tried to animate the view again.");
                return;
            }
            viewHasAnimated = true;

            // Activate devmode search activator
            organisationsSearchEditText.addTextChangedListener(watchOrganisationalCharacterInput);

            // We might click these again, only apply animation in intial call
            inputContainer.setOnClickListener(null);
            organisationsSearchEditText.setOnClickListener(null);
            messageEditSeparator.setOnClickListener(null);

            // Read for the logo's bottom margin, which is part of the move distance below.
            RelativeLayout.LayoutParams paramsLogo =
                (RelativeLayout.LayoutParams) seltavanLogo.getLayoutParams();

            // Move the input container and the list up past the logo
            float animationValue =
                -(inputContainer.getY() + seltavanLogo.getHeight() + paramsLogo.bottomMargin);
            // The container and the list move by the same distance with the same timing, so the
            // list stays directly under the input. Example: container Y 400 px, logo height 200 px
            // and bottom margin 24 px give animationValue -624, moving both up by 624 px.
            inputContainer.animate()
                // Y Axis move up
                .translationYBy(animationValue)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Sets the container's bottom margin to 0 once the move ends, so the
                        // layout no longer reserves that space.
                        RelativeLayout.LayoutParams paramsInputContainer =
                            (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                        paramsInputContainer.setMargins(paramsInputContainer.leftMargin,
                            paramsInputContainer.topMargin, paramsInputContainer.rightMargin,
                            0);
                        inputContainer.setLayoutParams(paramsInputContainer);
                        inputContainer.requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                })
                .setDuration(ANIMATION_DURATION_GO_TO_LOGIN);

            // Same move and timing for the list, without an end listener.
            baseRecycleView.animate()
                // Y Axis move up
                .translationYBy(animationValue)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION_GO_TO_LOGIN);

            // Widen from center
            ValueAnimator leftMarginAnimator = ValueAnimator.ofObject(new WidthEvaluator(
                    inputContainer), inputContainer.getWidth(),
                backgroundLinearLayout.getWidth());
            // The width runs from the container's current width to the full width of the
            // background layout; WidthEvaluator applies each value to the container as it is
            // computed.
            leftMarginAnimator.setInterpolator(new FastOutSlowInInterpolator());
            leftMarginAnimator.setDuration(ANIMATION_DURATION_GO_TO_LOGIN);
            leftMarginAnimator.start();

            // Remove padding
            ValueAnimator paddingAnimator = ValueAnimator.ofObject(
                new PaddingEvaluatorEndStart(inputContainer), inputContainer.getPaddingEnd(), 0);
            // Left and right padding shrink from the current end padding to 0;
            // PaddingEvaluatorEndStart writes each value into the container.
            paddingAnimator.setInterpolator(new FastOutSlowInInterpolator());
            paddingAnimator.setDuration(ANIMATION_DURATION_GO_TO_LOGIN);
            paddingAnimator.start();

            // Change background
            ObjectAnimator anim = ObjectAnimator.ofObject(backgroundLinearLayout,
                "backgroundColor", new ArgbEvaluator(),
                ((ColorDrawable) backgroundLinearLayout.getBackground()).getColor(), 0x00ffffff);
            // The cast requires the background to be a ColorDrawable; the colour fades to
            // 0x00ffffff, whose alpha of 0 leaves the background fully transparent at the end.
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(ANIMATION_DURATION_GO_TO_LOGIN);
            anim.start();

            // Fades the separator in to full opacity alongside the move.
            messageEditSeparator.animate()
                .alpha(1)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION_GO_TO_LOGIN);

            // Starts the delayed keyboard while the animations are still running.
            openKeyboard();
        }
    };

    /**
     * Attached to the single devmode list item; tapping it opens the environment selection dialog.
     */
    private BaseViewHolder.ViewClickListener devmodeClickListener =
        new BaseViewHolder.ViewClickListener()
        {
            @Override
            public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType type, View v)
            {
                super.wasClicked(holder, type, v);
                showDevmodeMenu();
            }
        };

    private TextWatcher watchOrganisationalCharacterInput = new TextWatcher()
    {
        // Give the user 500ms to write before we process it automatically
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler(Looper.getMainLooper())
        {
            // Only Runnables are posted to this handler, so no message ever reaches this method.
            @Override
            public void handleMessage(Message msg)
            {
                // Do nothing, but override to suppress warnings
            }
        };

        // Runs 500 ms after each change; the cases are checked in order, so empty text and the
        // word devmode in any letter case never trigger a search.
        private void handleTextChanged(CharSequence s)
        {
            // Clear users listitems
            if (s.toString().length() == 0)
            {
                // Setting an empty array also drops any spinner or earlier results.
                baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
                baseRecycleView.getAdapter().setListInformationItem("", false);
            }
            else if ("devmode".equals(s.toString().toLowerCase()))
            {
                baseRecycleView.getAdapter().setListInformationItem("", false);
                // The devmode item replaces every other item and opens the developer menu when
                // tapped.
                BaseListItem basicListItem = new ListItemDevmode();
                basicListItem.setClickListenerListItem(devmodeClickListener);
                ArrayList<BaseListItem> arrayListBasicListItems = new ArrayList<>();
                arrayListBasicListItems.add(basicListItem);
                baseRecycleView.getAdapter()
                    .setItems(arrayListBasicListItems
                        .toArray(new BaseListItem[arrayListBasicListItems.size()]));
            }
            else
            {
                // Do not report to many organisation changes
                if (System.currentTimeMillis() < lastProcessed + 500)
                {
                    // Example: after a search sent at 10 000 ms, a delayed run at 10 300 ms is
                    // skipped and one at 10 600 ms is processed; skipped text is searched only if
                    // another change comes later.
                    return;
                }

                // Recorded when the request is sent, so the 500 ms window counts from the send and
                // not from the response.
                lastProcessed = System.currentTimeMillis();

                // Do organisation adaption
                searchOrganisations(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count)
        {
            // Every change posts its own delayed run and earlier runs are not cancelled, so a
            // burst of typing gives one run per change, thinned by the throttle in
            // handleTextChanged.
            Runnable run = () -> handleTextChanged(s);

            handler.postDelayed(run, 500);
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
        }
    };

    /**
     * Integer evaluator that returns the interpolated width and also writes it into the watched
     * view's layout params on every animation frame.
     */
    public class WidthEvaluator extends IntEvaluator
    {
        private View viewWatching;

        public WidthEvaluator(View viewWatching)
        {
            this.viewWatching = viewWatching;
        }

        @Override
        public Integer evaluate(
            float fraction, Integer startValue, Integer endValue)
        {
            // Linear interpolation: start 300, end 700 and fraction 0.5 give 300 + 0.5 × 400 =
            // 500.
            Integer width = super.evaluate(fraction, startValue, endValue);
            ViewGroup.LayoutParams params = viewWatching.getLayoutParams();
            params.width = width;
            viewWatching.setLayoutParams(params);
            // Only a MaxWidthRelativeLayout also gets its max width set to the same value.
            if (viewWatching instanceof MaxWidthRelativeLayout)
            {
                ((MaxWidthRelativeLayout) viewWatching).setMaxWidth(width);
            }

            return width;
        }
    }

    // PaddingEvaluator
    public class PaddingEvaluatorEndStart extends IntEvaluator
    {
        private MaxWidthRelativeLayout maxWidthRelativeLayout;

        public PaddingEvaluatorEndStart(MaxWidthRelativeLayout maxWidthRelativeLayout)
        {
            this.maxWidthRelativeLayout = maxWidthRelativeLayout;
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue)
        {
            // The same interpolated value goes to both left and right padding while top and bottom
            // stay as they are; start 32, end 0 and fraction 0.25 give 24.
            Integer padding = super.evaluate(fraction, startValue, endValue);
            maxWidthRelativeLayout.setPadding(padding, maxWidthRelativeLayout.getPaddingTop(),
                padding, maxWidthRelativeLayout.getPaddingBottom());

            return padding;
        }
    }
    // endregion Animation

    /**
     * Call for correct site.
     */
    private synchronized void requestSite(final int organisationId)
    {
        // Looks up the site for the organisation's customer id; success goes to startLogin and
        // failure to onSiteLookupFailed.
        RetrofitSingleton.getNonAuth().create(LoginService.class)
            .getSite(organisationId)
            .subscribe((Site site) -> startLogin(site),
                (Throwable errorFromService) -> onSiteLookupFailed(errorFromService));
    }

    /**
     * Shows a long toast built from two message strings; the error itself is neither logged nor
     * shown.
     */
    private void onSiteLookupFailed(Throwable errorFromService) throws Exception
    {
        // The toast only shows when this Activity is not finishing.
        if (!isFinishing())
        {
            // the Activity is still on screen, perform operation
            Toast.makeText(getBaseContext(),
                getString(R.string.warningRetrievingOrganisations)
                    + ". " + getString(R.string.message_invalid_format_login) + "...",
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The base site URL is set before ActivityLogin starts; the site is passed in the intent and
     * also saved in ModelCache under the same KEY_SITE_SELECTED key.
     */
    private void startLogin(final Site site)
    {
        // Set our actual environment and move to login page
        ConfigurationSingleton.getInstance().setBaseSiteUrl(site.getBaseUrl());

        Intent intent = new Intent(getBaseContext(), ActivityLogin.class);
        intent.putExtra(KEY_SITE_SELECTED, site);
        ModelCache.getInstance().saveSelectedSite(KEY_SITE_SELECTED, site, Site.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Receives the text that was searched; the spinner is removed first, even when the results are
     * then discarded.
     */
    private void onOrganisationsFound(
        final String organisationName, final Organisations organisations)
        throws Exception
    {
        baseRecycleView.getAdapter().removeTemporaryListItems();

        try
        {
            final String currentOrganisationName = organisationsSearchEditText.getText().toString();

            // With an empty field the result is dropped and the list stays as handleTextChanged
            // left it.
            if (currentOrganisationName.length() <= 0)
            {
                // Only show when something is typed in the search field.
                return;
            }

            // Exact comparison: a search sent for "abc" is dropped if the field now reads "abcd",
            // so only results for the current text are shown.
            if (!currentOrganisationName.equals(organisationName))
            {
                // The search text changed since this request was made
                return;
            }

            // Set items
            ArrayList<BaseListItem> arrayListBasicListItems = new ArrayList<>();

            // Each row's click listener captures its own organisation, so tapping a row requests
            // that organisation's site.
            for (final Organisation organisation : organisations.getOrganisations())
            {
                ListItemOrganisation basicListItemOrganisation =
                    new ListItemOrganisation(organisation);
                basicListItemOrganisation.setClickListenerListItem(
                    new BaseViewHolder.ViewClickListener()
                    {
                        @Override
                        public void wasClicked(
                            BaseViewHolder holder, BaseViewHolder.ClickListenerType type, View v)
                        {
                            super.wasClicked(holder, type, v);
                            requestSite(organisation.getCustomerId());
                        }
                    });
                arrayListBasicListItems.add(basicListItemOrganisation);
            }

            baseRecycleView.getAdapter()
                .setItems(arrayListBasicListItems
                    .toArray(new BaseListItem[arrayListBasicListItems.size()]));

            // Set empty info item when no items are found
            if (organisations.getOrganisations().isEmpty())
            {
                // An empty result still replaces the old items with none; the information item
                // then carries the warning.
                baseRecycleView.getAdapter()
                    .setListInformationItem(getString(R.string.warningNoOrganisationsFound),
                    false);
            }
            else
            {
                baseRecycleView.getAdapter().setListInformationItem("", false);
            }
        }
        catch (Exception e)
        {
            // Any failure while building the list, including a null organisation list in the
            // response, shows the same no-results warning and logs the stack trace.
            baseRecycleView.getAdapter()
                .setListInformationItem(getString(R.string.warningNoOrganisationsFound),
                false);

            Log.appStackTrace(e);
        }
    }

    /**
     * A service error is shown the same way as an empty result: spinner removed and the no-results
     * warning displayed.
     */
    private void onOrganisationsSearchFailed(Throwable errorFromService)
        throws Exception
    {
        baseRecycleView.getAdapter().removeTemporaryListItems();
        baseRecycleView.getAdapter()
            .setListInformationItem(getString(R.string.warningNoOrganisationsFound),
            false);
    }
}
