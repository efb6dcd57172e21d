package seltavan.app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.ButterKnife;

/**
 * Basic fragment extend this class
 * */
public abstract class BaseFragment extends Fragment  {

    /**
     * Set in onAttach and never cleared in this class, so getContext returns null before the first
     * attach and the last attached context afterwards.
     */
    private Context context;


    /** Inflates the layout and binds its views to this fragment with ButterKnife.
     * @param inflater The inflater used for the layout.
     * @param container The parent view group of the layout.
     * @param layout The android xml int layout used in the context.
     * @return Return a view.
     * */
    public View createThisViewAndBind(LayoutInflater inflater,
                                      ViewGroup container,
                                      int layout) {

        // Inflated with attachToRoot false, so the caller or the fragment manager adds the view to
        // the container.
        View view = inflater.inflate(layout, container, false);


        // Binds after inflation, so every bound field refers to a view in this fragment's layout.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public BaseFragment getFragment(){
        return BaseFragment.this;
    }

    @Override
    public Context getContext() {
        return context;
    }

    // override in fragment
    public void updateWithBundle(Bundle bundle) {
    }

    /**
     * Empty hooks for subclasses. A pager holding this fragment can call them when its page is
     * left or shown.
     */
    public void onFragmentViewPagerPause() {
    }

    public void onFragmentViewPagerResume() {
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public void refresh() {
        //To be implemented
    }
}
