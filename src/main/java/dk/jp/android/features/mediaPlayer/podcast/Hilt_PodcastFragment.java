/*
 * Gives PodcastFragment a Hilt fragment component and injects the fragment once when it attaches.
 * Each onAttach overload calls initializeContext before injectIfNeeded, so componentContext exists
 * before injection runs. componentManager() builds the manager lazily, and that manager supplies
 * the component. getContext, the layout inflater and the default view-model factory are all routed
 * through this fragment's component.
 */
package dk.jp.android.features.mediaPlayer.podcast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dk.jp.android.features.shared.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;


/** Base of {@link PodcastFragment} that sets up the component context and injects the fragment on attach. */
public abstract class Hilt_PodcastFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Built on first use by componentManager(). It is volatile, so a thread that sees it non-null
   * also sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second check under the lock keeps two racing callers from creating two managers.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager(
      ) {
    return new FragmentComponentManager(this);
  }

  // Hands out the component context instead of the host context; null while there is no
  // host context, unless hasInjectedContext is set.
  @Override
  public Context getContext() {
    // Before attach there is no host context, so this returns null instead of wrapping a null
    // base.
    if (super.getContext() == null && !hasInjectedContext) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A repeat attach passes only for the same activity. A fragment reattached to a different
    // activity fails here with the message below.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(
      Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a context wrapped around this fragment, so views can reach its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
        .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public ContextWrapper componentContext;
  public boolean hasInjectedContext;

  public final void initializeContext() {
    // Make sure the ComponentContext is not initialized several times.
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // When the flag reports the fix disabled, getContext keeps returning componentContext after
      // the host context turns null.
      hasInjectedContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set first, so if both onAttach overloads run, injection still happens only
      // once.
      injected = true;
      ((PodcastFragmentInjector) generatedComponent())
          .inject(UnsafeCasts.<PodcastFragment>unsafeCast(this));
    }
  }
}
