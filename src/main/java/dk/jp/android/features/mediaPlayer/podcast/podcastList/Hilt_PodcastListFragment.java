/*
 * Sets up dependency injection for PodcastListFragment through Dagger Hilt. On attach, the
 * fragment wraps its host context in a component context and then injects itself once through
 * PodcastList_GeneratedInjector. The component manager is built lazily under a lock and is shared
 * by getContext, the layout inflater, generatedComponent and the default ViewModel factory.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastList;

import android.content.ContextWrapper;

import dk.jp.android.features.shared.BaseFragment;

public abstract class Hilt_PodcastListFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
   public ContextWrapper componentContext;

   public boolean disableGetContextFix;

   public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

   public final java.lang.Object componentManagerLock = new java.lang.Object();

   public boolean injected = false;

   @java.lang.Override
   public android.content.Context getContext() {
      // Returns null while the fragment is detached, unless the flag read in
      // initializeComponentContext turns that check off. In that case the wrapper is built on
      // first use and returned.
      if (super.getContext() == null && !disableGetContextFix) {
         return null;
      }
      initializeComponentContext();

      return componentContext;
   }

   public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager(
       ) {
      // Double-checked locking: the volatile field lets later callers skip the lock, and the
      // second check stops two threads from each building a manager.
      if (componentManager == null) {
            synchronized (componentManagerLock) {
               if (componentManager == null) {
                  componentManager = createComponentManager();
               }
            }
        }
      return componentManager;
   }

   public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager(
       ) {
      return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
   }

   @java.lang.Override
   @java.lang.SuppressWarnings("deprecation")
   public void onAttach(android.app.Activity activity) {
      super.onAttach(activity);
      // A re-attach must be to the same activity the wrapped context was created for.
      android.content.ContextWrapper wrappedContext = componentContext;
      dagger.hilt.internal.Preconditions.checkState(wrappedContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      initializeComponentContext();
      inject();
   }

   @java.lang.Override
   public android.view.LayoutInflater onGetLayoutInflater(android.os.Bundle savedInstanceState) {
      android.view.LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // The cloned inflater carries the component context, so views inflated by this fragment can
      // reach the same injection component.
      return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Creates the wrapped component context only once.
   public final void initializeComponentContext() {
      if (componentContext == null) {
         componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
         disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   public void inject() {
      // Both onAttach overloads can run for one attach, so the flag makes injection happen at most
      // once per instance.
      if (!injected) {
         injected = true;
         (
        (PodcastList_GeneratedInjector) generatedComponent()
    ).injectPodcastListFragment(
        (PodcastListFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)
    );
      }
   }

   @java.lang.Override
   public void onAttach(android.content.Context context) {
      super.onAttach(context);
      initializeComponentContext();
      inject();
   }

   @java.lang.Override
   public final java.lang.Object generatedComponent() {
      return componentManager().generatedComponent();
   }

   @java.lang.Override
   public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Wraps the superclass factory, so ViewModels requested through this fragment go through
      // Hilt's fragment-level factory first.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.
    getDefaultViewModelProviderFactory());
   }
}
