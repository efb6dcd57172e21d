/*
 * Shows the username and password form for signing in to the configured site, sends the
 * credentials for tokens and acts on the reply. The submit button and the keyboard's done key both
 * reach submitCredentials, which checks for empty fields and calls login; login subscribes to the
 * token request with two LoginSubscriber objects that come back through handleLoginSuccess or
 * handleLoginError. Success stores the tokens, re-runs RetrofitSingleton init and opens the main
 * activity, while failure maps the error to a dialog. The isLoggingIn flag is shared by these
 * paths so only one request runs at a time, and compositeDisposable holds the request until
 * onDestroy. Listener classes in the package reach the private methods through the public static
 * wrappers.
 */
package seltavan.app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.courses.MultiActivityDialogClickListener;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.AccessTokenRefresh;
import seltavan.app.model.jsonclasses.NativeLoginUnauthorizedError;
import seltavan.app.model.jsonclasses.SiteLoginDetails;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.AuthService;
import seltavan.app.utility.Log;

import com.model.ConfigurationSingleton;
import com.seltavan.apibase.GsonProvider;

import retrofit2.HttpException;

public class FragmentLoginNative extends Fragment
{

    /**
     * Set only by newInstance and may be null, in which case onStart shows the forgot-password
     * link.
     */
    private SiteLoginDetails siteLoginDetails;
    /**
     * Both fields are looked up again on each onStart, so they are null until the first onStart.
     */
    private EditText usernameEditText;
    private EditText passwordEditText;

    // Ensures that we only attempt to log in once
    private boolean isLoggingIn = false;

    /**
     * Set in onAttach and cleared in onDetach; the host activity must implement the interface or
     * onAttach throws.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * Created in the constructor and disposed in onDestroy; it holds the token request
     * subscription so a reply after onDestroy is not delivered.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Here loginMethod holds the site URL that login handed to LoginSubscriber, so the analytics
     * event is tagged with it. The throws clause lets handleLoginSuccess rethrow whatever these
     * calls raise.
     */
    private void loginSucceeded( String loginMethod, AccessTokenRefresh accessTokenRefresh ) throws Exception
    {
        BaseActivity.sendActionEventAnalytics( "user_logged_in_to_site", loginMethod );

        // The counters are reset first, so the pre-increment below raises lastReceived from 1 to 2
        // and setData is handed 2 on every successful login.
        AccessTokensManager.getInstance().lastCommitted = 0;
        AccessTokensManager.getInstance().lastReceived = 1;

        AccessTokensManager.getInstance().setData( accessTokenRefresh.getAccessToken(),
                                                   accessTokenRefresh.getRefreshToken(),
                                                   ++AccessTokensManager.getInstance().lastReceived );

        // Comes after setData so the new tokens are stored before init runs.
        RetrofitSingleton.getInstance().init( true );

        ActivityLogin.launchMainActivity( ( BaseActivity ) getActivity() );

        // Cleared last; if an earlier call throws, the flag stays set until onResume or a failed
        // login clears it.
        isLoggingIn = false;
    }

    /**
     * Picks the dialog from the failure: a non-HTTP error shows the connection message, a 429 the
     * too-many-requests message, and any other HTTP error with a body is parsed for a message
     * resource. An HTTP error other than 429 with no body shows no dialog.
     */
    private void loginFailed( String loginMethod, Throwable e ) throws Exception
    {
        Log.appError( e.getMessage() );

        // Cleared before any dialog is built, so the user can submit again even if building the
        // dialog throws.
        isLoggingIn = false;

        if( e instanceof HttpException )
        {
            HttpException httpException = ( HttpException ) e;

            // An HTTP error other than 429 with a body is read as a structured unauthorised error.
            // The body can be read only once, so it is kept in rawErrorResponse for the log below.
            if( httpException.response().code() != 429 && httpException.response().errorBody() != null )
            {
                // Login failed

                String rawErrorResponse = httpException.response().errorBody().string();

                try
                {

                    // Parsing or the resource lookup can throw; the catch then logs the raw body
                    // and falls back to the generic unauthorised message.
                    NativeLoginUnauthorizedError unauthorizedError     =
                            GsonProvider.INSTANCE.getGsonObject().fromJson( rawErrorResponse, NativeLoginUnauthorizedError.class );
                    int                          errorMessageResourceId =
                            unauthorizedError
                                    .getErrorMessageResourceId();

                    // This case gets its own dialog, whose sign-in button opens loginMethod, the
                    // site URL, through openUrl.
                    if( errorMessageResourceId == R.string.unauthorised_change_password )
                    {
                        showChangePasswordDialog( errorMessageResourceId, loginMethod );
                    }
                    else
                    {
                        // getString needs an attached fragment, so a detached one gets fixed text;
                        // showErrorDialog then shows nothing anyway because the activity is null.
                        final String errorMessage =
                                getActivity() != null ? getString( errorMessageResourceId )
                                                      : "Unable to login";

                        showErrorDialog( errorMessage );
                    }
                }
                catch( Exception parseException )
                {
                    Log.appError( "Failed to parse unauthorised error code: " + rawErrorResponse );
                    showErrorDialog( getString( R.string.unauthorised ) );
                }
            }
            else if( httpException.response().code() == 429 )
            {
                // Customise message for TooManyRequest response error
                showErrorDialog( getString( R.string.too_many_requests ) );
            }
        }
        else
        {
            // Any failure that is not an HttpException, such as a network error, lands here.
            final String errorMessage = getActivity() != null ? getString( R.string.unable_to_connect ) : "Unable to login";

            showErrorDialog( errorMessage );
        }
    }

    /**
     * Reached through onErrorDialogOk and onChangePasswordDialogCancel; the button click only
     * closes the dialog.
     */
    private static void errorDialogOk( DialogInterface dialogInterface, int i )
    {
        // No action needed
    }

    private static void changePasswordDialogCancel( DialogInterface dialogInterface, int i )
    {
        // No action needed
    }

    /**
     * Ignores its arguments and returns submitCredentials' result, so with an empty field it
     * returns false and the editor action is not consumed.
     */
    private boolean submitFromEditor( TextView v, int actionId, KeyEvent event )
    {
        return submitCredentials();
    }

    /**
     * Fires the done action on the password field, which runs its EditorActionListener and reaches
     * submitCredentials by the same path as the keyboard key.
     */
    private void sendPasswordEditorAction( View view )
    {
        passwordEditText.onEditorAction( EditorInfo.IME_ACTION_DONE );
    }

    private void openResetPasswordPage( View view )
    {
        // Opens the in-app reset screen, unlike openUrl, which hands a URL to any app that can
        // view it.
        startActivity( new Intent( getContext(), ActivityResetPassword.class ) );
    }

    /**
     * The dialog arguments are unused; the URL is parsed and started as an ACTION_VIEW intent from
     * the fragment's context.
     */
    private void openUrl( String url, DialogInterface dialogInterface, int i )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        getContext().startActivity( intent );
    }

    private void login()
    {
        final String siteUrl = ConfigurationSingleton.getInstance().getBaseSiteUrl();
        final String loginMethodValue = "Nat: " + siteUrl;

        // The preference is written before the duplicate check, so it is updated even when a
        // request is already running.
        PreferencesController.getInstance()
                .getUserPrefs()
                .edit()
                .putString( "key_login_method", loginMethodValue )
                .apply();

        // A second submit while a request is pending returns here, so only one token request is in
        // flight.
        if( isLoggingIn )
        {
            return;
        }

        isLoggingIn = true;

        // The password grant sends the application key, the grant type and the current field text;
        // LoginSubscriber kind 0 takes the token reply and kind 1 the error, and both receive
        // siteUrl as their loginMethod.
        compositeDisposable.add( RetrofitSingleton.getNonAuth()
                                         .create( AuthService.class )
                                         .getTokensWithUserPass( ConfigurationSingleton.getInstance().getOauthApplicationKey(),
                                                                 "password",
                                                                 usernameEditText.getText().toString(),
                                                                 passwordEditText.getText().toString() )
                                         .subscribe( new LoginSubscriber( siteUrl, 0, this ),
                                                     new LoginSubscriber( siteUrl, 1, this ) ) );
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so the
     * disposable container is made here rather than in newInstance.
     */
    public FragmentLoginNative()
    {
        compositeDisposable = new CompositeDisposable();
    }

    public static Fragment newInstance( SiteLoginDetails siteLoginDetails )
    {
        final FragmentLoginNative fragment = new FragmentLoginNative();
        fragment.siteLoginDetails = siteLoginDetails;

        return fragment;
    }

    /**
     * Does nothing when detached. errorMessage is a string resource id, read with getText so
     * styling in the resource is kept; the sign-in button carries loginMethod as the URL its
     * listener opens.
     */
    private void showChangePasswordDialog( int errorMessage, String loginMethod )
    {
        FragmentActivity activity = getActivity();

        if( activity != null )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setMessage( activity.getText( errorMessage ) );
            builder.setNegativeButton( getString( R.string.cancel ), new MultiActivityDialogClickListener( 4 ) );
            builder.setPositiveButton( getString( R.string.sign_in ), new DialogClickListener( this, loginMethod, 1 ) );
            builder.show();
        }
    }

    /**
     * Nothing is shown when the fragment has no activity.
     */
    private void showErrorDialog( String message )
    {
        FragmentActivity activity = getActivity();

        if( activity != null )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setMessage( message );
            builder.setPositiveButton( getString( R.string.ok ), new MultiActivityDialogClickListener( 3 ) );
            builder.show();
        }
    }

    /**
     * Both fields are checked before returning, so each empty one gets its own required error; an
     * empty password alone marks only the password field and returns false without calling login.
     */
    private boolean submitCredentials()
    {
        boolean valid = true;

        if( usernameEditText.getText().length() < 1 )
        {
            usernameEditText.setError( getString( R.string.required ) );
            valid = false;
        }

        if( passwordEditText.getText().length() < 1 )
        {
            passwordEditText.setError( getString( R.string.required ) );
            valid = false;
        }

        if( valid )
        {
            login();
        }

        return valid;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        if( context instanceof OnFragmentInteractionListener )
        {
            onFragmentInteractionListener = ( OnFragmentInteractionListener ) context;
        }
        else
        {
            throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate( R.layout.fragment_login_native, container, false );
    }

    /**
     * Disposing cancels a pending token request; with setRetainInstance(true) this runs when the
     * fragment is finally removed, not on a configuration change.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the guard each time the fragment returns to the foreground, so a request that
        // never reported back cannot block login for good.
        isLoggingIn = false;
    }

    /**
     * Views are looked up here, relying on getView being non-null after onCreateView, and
     * listeners are attached again on every start.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Keeps this instance, with its fields and pending request, across activity recreation.
        setRetainInstance( true );

        usernameEditText = getView().findViewById( R.id.username_edit );

        passwordEditText = ( EditText ) getView().findViewById( R.id.password_edit );
        passwordEditText.setTypeface( Typeface.DEFAULT );
        passwordEditText.setTransformationMethod( new PasswordTransformationMethod() );
        // EditorActionListener sends every kind, including 1, to onPasswordEditorAction.
        passwordEditText.setOnEditorActionListener( new EditorActionListener( this, 1 ) );

        final Button submitButton = ( Button ) getView().findViewById( R.id.button_sign_in );
        // Kind 0 routes the click to onSubmitClick.
        submitButton.setOnClickListener( new ViewClickListener( FragmentLoginNative.this, 0 ) );

        final TextView forgotPasswordLink = ( TextView ) getView().findViewById( R.id.forgot_account );
        // The link is hidden only when the details disable it; INVISIBLE keeps its space in the
        // layout.
        if( siteLoginDetails == null || !siteLoginDetails.isDisableForgottenPasswordLink() )
        {
            forgotPasswordLink.setText( getString( R.string.forgot_password ) );
            forgotPasswordLink.setOnClickListener( new ViewClickListener( this, 1 ) );
        }
        else
        {
            forgotPasswordLink.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * The static wrappers from here down let the package's listener classes call this fragment's
     * private methods; each forwards its arguments unchanged.
     */
    public static void openPasswordResetPage( FragmentLoginNative fragment, String url, DialogInterface dialogInterface, int i )
    {
        fragment.openUrl( url, dialogInterface, i );
    }

    /**
     * Checked exceptions from loginFailed, such as reading the error body, are thrown on through
     * rethrow without wrapping.
     */
    public static void handleLoginError( FragmentLoginNative fragment, String loginMethod, Throwable e )
    {
        try
        {
            fragment.loginFailed( loginMethod, e );
        }
        catch( Throwable throwable )
        {
            throw rethrow( throwable );
        }
    }

    public static void onErrorDialogOk( DialogInterface dialogInterface, int i )
    {
        errorDialogOk( dialogInterface, i );
    }

    public static void onChangePasswordDialogCancel( DialogInterface dialogInterface, int i )
    {
        changePasswordDialogCancel( dialogInterface, i );
    }

    public static boolean onPasswordEditorAction( FragmentLoginNative fragment, TextView v, int actionId, KeyEvent event )
    {
        return fragment.submitFromEditor( v, actionId, event );
    }

    public static void onForgotPasswordClick( FragmentLoginNative fragment, View view )
    {
        fragment.openResetPasswordPage( view );
    }

    public static void handleLoginSuccess( FragmentLoginNative fragment, String loginMethod, AccessTokenRefresh accessTokenRefresh )
    {
        try
        {
            fragment.loginSucceeded( loginMethod, accessTokenRefresh );
        }
        catch( Throwable throwable )
        {
            throw rethrow( throwable );
        }
    }

    public static void onSubmitClick( FragmentLoginNative fragment, View view )
    {
        fragment.sendPasswordEditorAction( view );
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at the call site, so the unchecked cast compiles while
        // the original object is thrown; the RuntimeException return type only lets callers write
        // throw rethrow(...), and the method never returns normally.
        throw ( T ) thrown;
    }

    /**
     * onAttach requires the host activity to implement this.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction( Uri uri );
    }
}
