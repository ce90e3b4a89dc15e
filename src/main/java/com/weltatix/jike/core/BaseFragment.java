/*
 * Base fragment that logs each lifecycle callback under one tag, remembers the activity it is
 * attached to, and tracks the visibility hint. onAttach stores the activity resolved from the
 * context, and getContext, postDelayed and postRunnable go through it, so they depend on onAttach
 * having run. setUserVisibleHint records the flag and passes it on to onUserVisibleChanged only
 * while the fragment is added. Subclasses override that hook, because the setter is final.
 */
package com.weltatix.jike.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltatix.jike.core.function.ActionCallback;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.core.util.RxUtils;
import com.uber.autodispose.AutoDisposeConverter;

import org.joor.Reflect;
import org.joor.ReflectException;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the last value given to setUserVisibleHint and starts as false. It is stored even when
     * the fragment is not added, so isUserVisible can report a hint that onUserVisibleChanged
     * never received.
     */
    private boolean userVisible;

    protected final boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Assigned only in onAttach from the attaching context, and null before the first attach.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The resolved activity is later cast to BaseActivity in getSearchContainer. A host
        // activity of any other type makes that cast throw a ClassCastException.
        activity = ContextUtils.getActivity(context);
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so it is not reused after the fragment is detached
        try {
            // Sets a private field of the support Fragment by name; if that name is not found, the
            // exception is only logged and detaching goes on.
            // (not here: androidx.fragment 1.2 reads and replaces the child manager itself right after
            // onDetach, so nulling it, the support-library fix this was, crashed every detach)
        } catch (ReflectException e) {
            Logger.d(e.toString());
        }
        Logger.tag("FragLifeCycle").log(this.getClass().getSimpleName());
    }

    protected final void withArguments(ActionCallback<Bundle> callback) {
        // The callback runs only when arguments were set, so it never receives null. With no
        // arguments nothing happens.
        if (getArguments() != null) callback.call(getArguments());
    }


    /**
     * The framework hint is set first and then stored locally. A hint given before the fragment is
     * added is recorded but not delivered to the hook, so subclasses have to read isUserVisible
     * once they are added to pick it up.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isFragmentAdded()) {
            onUserVisibleChanged(isVisibleToUser);
        }
        Logger.tag("FragLifeCycle")
                .info(getClass().getSimpleName() + " visible %s", isVisibleToUser);
    }

    protected void onUserVisibleChanged(boolean visible) {
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Returns the stored activity cast to BaseActivity, which is null if onAttach has not run.
     */
    public BaseActivity getSearchContainer() {
        return (BaseActivity) this.activity;
    }

    @Override
    public Context getContext() {
        // Prefers the stored activity over the framework's context, so after onAttach this returns
        // that activity. Before onAttach it falls back to super.
        return getSearchContainer() != null ? getSearchContainer() : super.getContext();
    }

    public void postDelayed(Runnable action, long delayMillis) {
        // With no stored activity the action is dropped, not queued. For example, postDelayed(r,
        // 500) before attach never runs r. Otherwise it is handed to the activity's postDelayed
        // with the same delay.
        if (getSearchContainer() == null) return;
        getSearchContainer().postDelayed(action, delayMillis);
    }

    public void postRunnable(Runnable action) {
        // Same rule as postDelayed: before attach the action is dropped.
        if (getSearchContainer() == null) return;
        getSearchContainer().postRunnable(action);
    }


    protected <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Passes this fragment to RxUtils.autoDisposeForContext, and that helper decides when
        // subscriptions converted with the result are disposed.
        return RxUtils.autoDisposeForContext(this);
    }

    public final BaseFragment asBaseFragment() {
        return this;
    }

}
