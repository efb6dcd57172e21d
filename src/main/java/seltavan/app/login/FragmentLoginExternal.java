/*
 * Shows the site's federated login providers as a clickable list and starts the web login for the
 * chosen one. newInstance stores the site details on the instance, and onCreateView turns each
 * provider into a ListItemLoginProvider wired to one shared click listener. A click records a
 * login-method string in the user preferences and launches ActivityWebLogin with the provider id
 * and its external-browser flag. The host activity must implement OnFragmentInteractionListener,
 * which onAttach enforces.
 */
package seltavan.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;
import seltavan.app.model.jsonclasses.SiteLoginDetails;

import java.util.ArrayList;

public class FragmentLoginExternal extends Fragment
{
    private OnFragmentInteractionListener mListener;
    private SiteLoginDetails              siteLoginDetails;

    /**
     * Every item built in onCreateView gets this listener, so the holder's item is always a
     * ListItemLoginProvider and the cast holds.
     */
    private BaseViewHolder.ViewClickListener loginProviderClickListener = new BaseViewHolder.ViewClickListener()
    {
        @Override
        public void wasClicked (BaseViewHolder holder, BaseViewHolder.ClickListenerType type, View item)
        {
            super.wasClicked(holder, type, item);
            ListItemLoginProvider listItem = (ListItemLoginProvider) holder.getBaseItem();
            FederatedLoginProvider provider = listItem.getFederatedLoginProvider();
            FragmentLoginExternal.this.login(provider.getOpenInExternalBrowser(), provider.getId(), provider.getName());
        }
    };

    private void login (boolean openInExternalBrowser, int providerId, String providerName)
    {
        Intent intent = new Intent(getContext(), ActivityWebLogin.class);

        // Example: a provider named Staff on base URL S stores Ext: Staff : S under
        // key_login_method; apply writes it in the background.
        String loginMethod = "Ext: " + providerName + " : " + ConfigurationSingleton.getInstance().getBaseSiteUrl();
        SharedPreferences.Editor editor = PreferencesController.getInstance().getUserPrefs().edit();
        editor.putString("key_login_method", loginMethod);
        editor.apply();

        intent.putExtra(ActivityWebLogin.KEY_OPEN_IN_EXTERNAL_BROWSER, openInExternalBrowser);
        intent.putExtra(ActivityWebLogin.KEY_FEDERATED_PROVIDER_SELECTED, providerId);
        // CLEAR_TASK drops the current task, this fragment's host included; ActivityWebLogin's
        // onBackPressed starts ActivityLogin to lead back to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    public static Fragment newInstance (SiteLoginDetails loginDetails)
    {
        FragmentLoginExternal fragment = new FragmentLoginExternal();
        // The details live only in this field, not in fragment arguments, so an instance made
        // through the empty constructor, as Android does when it recreates a fragment, has null
        // details and shows an empty list.
        fragment.siteLoginDetails = loginDetails;

        return fragment;
    }

    public FragmentLoginExternal ()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void onButtonPressed (Uri uri)
    {
        // mListener is null before onAttach and after onDetach, so a press at those times is
        // ignored.
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_login_list, container, false);
        BaseRecycleView recycle = rootLayout.findViewById(R.id.login_base_recycle);
        recycle.init(getActivity(), new BaseRecycleViewAdapter());

        BaseRecycleViewAdapter adapter = recycle.getAdapter();
        adapter.setListInformationItem("", false);

        ArrayList<FederatedLoginProvider> externalProviders = new ArrayList<>();

        // With no details or no providers, the empty list stays and the adapter gets zero items.
        if (siteLoginDetails != null && siteLoginDetails.getFederatedLoginProviders().size() > 0)
        {
            externalProviders = siteLoginDetails.getFederatedLoginProviders();
        }

        ArrayList<BaseListItem> items = new ArrayList<>();
        for (FederatedLoginProvider fp : externalProviders)
        {
            ListItemLoginProvider listItemLoginProvider = new ListItemLoginProvider(fp);
            listItemLoginProvider.setClickListenerListItem(loginProviderClickListener);
            items.add(listItemLoginProvider);
        }

        // Sized to the list, so toArray fills this array instead of allocating another.
        adapter.setItems(items.toArray(new BaseListItem[items.size()]));

        return rootLayout;
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        // Attaching to a host that lacks the listener throws at once.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction (Uri uri);
    }

}
