/*
 * Builds a dialog that asks for a username and password for an HTTP authentication challenge on a
 * given host and realm, and hands them to an OkListener. The constructor builds the whole dialog
 * at once, so show can be called right after. setOkListener may come before or after show, since
 * the login button reads the field only when clicked. The done key on the password field clicks
 * the login button, giving the same path as tapping it.
 */
package seltavan.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import seltavan.app.R;
import seltavan.app.utility.Log;

public class HttpAuthenticationDialog
{
    private final String host;
    private final String realm;
    private final Context context;

    private TextView usernameView;
    private TextView passwordView;

    /**
     * Optional; with none set, the login button just closes the dialog.
     */
    private OkListener OkListener;
    private AlertDialog  dialog;

    public HttpAuthenticationDialog( final Context context, final String host, final String realm )
    {
        this.context = context;
        this.host = host;
        this.realm = realm;
        this.createDialog();
    }

    private String getPassword()
    {
        return this.passwordView.getText().toString();
    }

    private String getUsername()
    {
        return this.usernameView.getText().toString();
    }

    public void setOkListener( OkListener OkListener )
    {
        this.OkListener = OkListener;
    }

    private void createDialog()
    {
        LayoutInflater li = LayoutInflater.from( this.context );

        View promptsView = li.inflate( R.layout.dialog_http_authentication, null );

        this.usernameView = promptsView.findViewById( R.id.dialog_http_authentication_edittext_username );
        this.passwordView = promptsView.findViewById( R.id.dialog_http_authentication_edittext_password );

        // The listener reads dialog, which is assigned later in this method; it can only run once
        // the dialog exists and is shown.
        passwordView.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                if( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
                    // Returning true consumes the done action; other actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        } );

        // The title string resource is formatted with host first, then realm.
        String title = context.getString( R.string.dialog_http_password_prompt_title, this.host, this.realm );

        this.dialog = new AlertDialog.Builder( this.context ).setTitle( title )
                .setIconAttribute( android.R.attr.alertDialogIcon )
                .setView( promptsView )
                .setPositiveButton( R.string.login, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        if( OkListener != null )
                        {
                            // The fields are read at click time, so the listener gets what the
                            // user last typed.
                            OkListener.onOk( host, realm, getUsername(), getPassword() );
                        }
                    }
                } )
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        dialog.dismiss();
                    }
                } )
                .setOnCancelListener( new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        dialog.dismiss();
                    }
                } )
                .create();

        // Asks for the keyboard to open with the dialog; a null window is only logged and the
        // dialog still works without it.
        Window window = this.dialog.getWindow();
        if( window != null )
        {
            window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        }
        else
        {
            Log.appError( "Dialog window was null in HttpAuthenticationDialog when setting input mode." );
        }
    }

    public void show()
    {
        this.dialog.show();
        // Focus is requested after show so typing starts in the username field.
        usernameView.requestFocus();
    }

    public interface OkListener
    {
        void onOk( String host, String realm, String username, String password );
    }
}
