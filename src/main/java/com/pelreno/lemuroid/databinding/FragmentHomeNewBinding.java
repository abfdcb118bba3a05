/*
 * Binds the fragment_home_new layout into one object of typed child references, one of which is a
 * nested LayoutGameDemoBinding. Both inflate overloads inflate the layout detached, optionally add
 * it to a parent and then hand the root to bind. bind may also be called directly on a root
 * inflated elsewhere. It resolves eighteen ids in a fixed order, wraps one of them in the nested
 * binding, and stops at the first missing id with an exception naming it. Once built, the instance
 * only exposes views and holds no other state.
 */
package com.pelreno.lemuroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelreno.lemuroid.R;

import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd;

/**
 * Follows the same lookup-then-construct pattern as DialogSaleOffBinding. It differs in holding a
 * nested binding and two LazyViewNativeAd views among its fields.
 */
public final class FragmentHomeNewBinding implements ViewBinding {
  /**
   * Same object bind received, cast to ConstraintLayout, and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cslDiscoverGame;

  @NonNull
  public final ConstraintLayout cslGameDemo;

  @NonNull
  public final ConstraintLayout cslRecentGame;

  @NonNull
  public final CardView cvNativeBottom;

  @NonNull
  public final CardView cvNativeTop;

  /**
   * A binding built from the view found under R.id.layoutGameDemo rather than that view itself, so
   * the sub-layout's children are reached through this object.
   */
  @NonNull
  public final LayoutGameDemoBinding layoutGameDemo;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final RecyclerView rvDiscover;

  @NonNull
  public final RecyclerView rvRecent;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final Button tvMoreDiscover;

  @NonNull
  public final Button tvMoreRecent;

  @NonNull
  public final TextView tvRecent;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvYourGame;

  /**
   * The lookup for this field only requires a view with this id whose class fits LazyViewNativeAd.
   * Nothing about its content is set by this binding.
   */
  @NonNull
  public final LazyViewNativeAd viewNativeBottom;

  @NonNull
  public final LazyViewNativeAd viewNativeTop;

  /**
   * Private, so instances only come from bind after every lookup, including the nested binding,
   * has succeeded. Each argument is stored as given.
   */
  private FragmentHomeNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cslDiscoverGame, @NonNull ConstraintLayout cslGameDemo,
      @NonNull ConstraintLayout cslRecentGame, @NonNull CardView cvNativeBottom,
      @NonNull CardView cvNativeTop, @NonNull LayoutGameDemoBinding layoutGameDemo,
      @NonNull LinearLayout llEmpty, @NonNull RecyclerView rvDiscover,
      @NonNull RecyclerView rvRecent, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvEmpty, @NonNull Button tvMoreDiscover, @NonNull Button tvMoreRecent,
      @NonNull TextView tvRecent, @NonNull TextView tvSelect, @NonNull TextView tvYourGame,
      @NonNull LazyViewNativeAd viewNativeBottom, @NonNull LazyViewNativeAd viewNativeTop) {
    this.rootView = rootView;
    this.cslDiscoverGame = cslDiscoverGame;
    this.cslGameDemo = cslGameDemo;
    this.cslRecentGame = cslRecentGame;
    this.cvNativeBottom = cvNativeBottom;
    this.cvNativeTop = cvNativeTop;
    this.layoutGameDemo = layoutGameDemo;
    this.llEmpty = llEmpty;
    this.rvDiscover = rvDiscover;
    this.rvRecent = rvRecent;
    this.scrollView = scrollView;
    this.tvEmpty = tvEmpty;
    this.tvMoreDiscover = tvMoreDiscover;
    this.tvMoreRecent = tvMoreRecent;
    this.tvRecent = tvRecent;
    this.tvSelect = tvSelect;
    this.tvYourGame = tvYourGame;
    this.viewNativeBottom = viewNativeBottom;
    this.viewNativeTop = viewNativeTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent the root gets no generated layout params and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. With a non-null parent, the root still gets
    // layout params generated from parent, and the optional addView below attaches it.
    View root = inflater.inflate(R.layout.fragment_home_new, parent, false);
    // A true flag requires a non-null parent, since the next line calls addView on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeNewBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the failing id survives the break and can be named
    // afterwards.
    int id;
    // Every path that leaves this block early is a break after a null lookup. Normal completion is
    // impossible because the block ends in a return, so the code after it runs only for a missing
    // view.
    missingId: {
      id = R.id.cslDiscoverGame;
      // Lookups run top to bottom and stop at the first null. If several views are absent, the
      // message names whichever comes first in this order.
      ConstraintLayout cslDiscoverGame = ViewBindings.findChildViewById(rootView, id);
      if (cslDiscoverGame == null) {
        break missingId;
      }

      id = R.id.cslGameDemo;
      ConstraintLayout cslGameDemo = ViewBindings.findChildViewById(rootView, id);
      if (cslGameDemo == null) {
        break missingId;
      }

      id = R.id.cslRecentGame;
      ConstraintLayout cslRecentGame = ViewBindings.findChildViewById(rootView, id);
      if (cslRecentGame == null) {
        break missingId;
      }

      id = R.id.cvNativeBottom;
      CardView cvNativeBottom = ViewBindings.findChildViewById(rootView, id);
      if (cvNativeBottom == null) {
        break missingId;
      }

      id = R.id.cvNativeTop;
      CardView cvNativeTop = ViewBindings.findChildViewById(rootView, id);
      if (cvNativeTop == null) {
        break missingId;
      }

      id = R.id.layoutGameDemo;
      // Taken as a plain View because only its presence is checked here. Typed access to its
      // contents comes from the nested binding on the next step.
      View layoutGameDemo = ViewBindings.findChildViewById(rootView, id);
      if (layoutGameDemo == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind never receives null. That call does not
      // touch this method's id variable, and id is reassigned on the following step.
      LayoutGameDemoBinding binding_layoutGameDemo = LayoutGameDemoBinding.bind(layoutGameDemo);

      id = R.id.llEmpty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.rvDiscover;
      RecyclerView rvDiscover = ViewBindings.findChildViewById(rootView, id);
      if (rvDiscover == null) {
        break missingId;
      }

      id = R.id.rvRecent;
      RecyclerView rvRecent = ViewBindings.findChildViewById(rootView, id);
      if (rvRecent == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvMoreDiscover;
      Button tvMoreDiscover = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreDiscover == null) {
        break missingId;
      }

      id = R.id.tvMoreRecent;
      Button tvMoreRecent = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreRecent == null) {
        break missingId;
      }

      id = R.id.tvRecent;
      TextView tvRecent = ViewBindings.findChildViewById(rootView, id);
      if (tvRecent == null) {
        break missingId;
      }

      id = R.id.tvSelect;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tvYourGame;
      TextView tvYourGame = ViewBindings.findChildViewById(rootView, id);
      if (tvYourGame == null) {
        break missingId;
      }

      id = R.id.viewNativeBottom;
      LazyViewNativeAd viewNativeBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewNativeBottom == null) {
        break missingId;
      }

      id = R.id.viewNativeTop;
      LazyViewNativeAd viewNativeTop = ViewBindings.findChildViewById(rootView, id);
      if (viewNativeTop == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and throws ClassCastException
      // otherwise. By this point all eighteen lookups have succeeded.
      return new FragmentHomeNewBinding((ConstraintLayout) rootView, cslDiscoverGame, cslGameDemo,
          cslRecentGame, cvNativeBottom, cvNativeTop, binding_layoutGameDemo, llEmpty, rvDiscover,
          rvRecent, scrollView, tvEmpty, tvMoreDiscover, tvMoreRecent, tvRecent, tvSelect, tvYourGame,
          viewNativeBottom, viewNativeTop);
    }
    // getResourceName gives the package:id/entry form of the failing id, so the message identifies
    // the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so a caller never receives a binding with a missing field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
