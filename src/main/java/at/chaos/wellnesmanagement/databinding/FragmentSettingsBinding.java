/*
 * Turns the settings layout, rooted at a SlidingPaneLayout, into typed references to its two
 * FrameLayout panes and to the pane layout itself. inflate builds the tree from
 * R.layout.fragment_settings and hands it to bind. bind finds the two frames by id below the root
 * and takes the SlidingPaneLayout by casting the root, so slidingPane and getRoot return the same
 * object.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final SlidingPaneLayout rootView;

  @NonNull
  public final FrameLayout categoryList;

  @NonNull
  public final FrameLayout preferenceFragment;

  @NonNull
  public final SlidingPaneLayout slidingPane;

  private FragmentSettingsBinding(@NonNull SlidingPaneLayout rootView,
      @NonNull FrameLayout categoryList, @NonNull FrameLayout preferenceFragment,
      @NonNull SlidingPaneLayout slidingPane) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.preferenceFragment = preferenceFragment;
    this.slidingPane = slidingPane;
  }

  @Override
  @NonNull
  public SlidingPaneLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed at false so the returned View is the pane layout itself. A true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.category_list;
      FrameLayout categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.preference_fragment;
      FrameLayout preferenceFragment = ViewBindings.findChildViewById(rootView, id);
      if (preferenceFragment == null) {
        break missingId;
      }

      // The pane layout is the root, which findChildViewById does not search, so it is taken by a
      // cast. The cast comes after both lookups, so a missing frame is reported before a wrong
      // root type throws ClassCastException.
      SlidingPaneLayout slidingPane = (SlidingPaneLayout) rootView;

      return new FragmentSettingsBinding((SlidingPaneLayout) rootView, categoryList,
          preferenceFragment, slidingPane);
    }
    // id names whichever of category_list or preference_fragment was missing, checked in that
    // order; getResourceName gives it in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
