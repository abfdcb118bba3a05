/*
 * Holds typed references to the views of the dialog_sale_off layout, so callers can reach them
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * overloads, which both end in bind, or passes an already inflated root straight to bind. bind
 * resolves eighteen required children by id in a fixed order and builds the object only once all
 * of them are found. The first absent child aborts with an exception naming its id. After
 * construction the children are exposed as public final fields, and the ConstraintLayout root is
 * exposed through getRoot.
 */
package com.pelreno.lemuroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelreno.lemuroid.R;

/**
 * Implements ViewBinding, so code that only knows the interface can still obtain the inflated root
 * through getRoot.
 */
public final class DialogSaleOffBinding implements ViewBinding {
  /**
   * The layout's outermost view, kept private and exposed only through getRoot. It is the same
   * object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout containerClock;

  @NonNull
  public final LinearLayout containerHour;

  @NonNull
  public final LinearLayout containerMin;

  @NonNull
  public final LinearLayout containerSec;

  @NonNull
  public final CardView cvDialog;

  @NonNull
  public final ImageView icVectorRed;

  @NonNull
  public final LinearLayout llPrice;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCancelAnyTime;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvFake;

  @NonNull
  public final TextView tvHour;

  @NonNull
  public final TextView tvMinus;

  @NonNull
  public final TextView tvRealPrice;

  @NonNull
  public final TextView tvSecond;

  @NonNull
  public final ImageView twoDot1;

  @NonNull
  public final ImageView twoDot2;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   * The assignments are one-to-one and do no checks of their own.
   */
  private DialogSaleOffBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout containerClock,
      @NonNull LinearLayout containerHour, @NonNull LinearLayout containerMin,
      @NonNull LinearLayout containerSec, @NonNull CardView cvDialog, @NonNull ImageView icVectorRed,
      @NonNull LinearLayout llPrice, @NonNull ProgressBar progressBar, @NonNull TextView tvCancel,
      @NonNull TextView tvCancelAnyTime, @NonNull TextView tvDesc, @NonNull TextView tvFake,
      @NonNull TextView tvHour, @NonNull TextView tvMinus, @NonNull TextView tvRealPrice,
      @NonNull TextView tvSecond, @NonNull ImageView twoDot1, @NonNull ImageView twoDot2) {
    this.rootView = rootView;
    this.containerClock = containerClock;
    this.containerHour = containerHour;
    this.containerMin = containerMin;
    this.containerSec = containerSec;
    this.cvDialog = cvDialog;
    this.icVectorRed = icVectorRed;
    this.llPrice = llPrice;
    this.progressBar = progressBar;
    this.tvCancel = tvCancel;
    this.tvCancelAnyTime = tvCancelAnyTime;
    this.tvDesc = tvDesc;
    this.tvFake = tvFake;
    this.tvHour = tvHour;
    this.tvMinus = tvMinus;
    this.tvRealPrice = tvRealPrice;
    this.tvSecond = tvSecond;
    this.twoDot1 = twoDot1;
    this.twoDot2 = twoDot2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSaleOffBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root. With a null parent the root gets no parent-derived layout
    // params and is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSaleOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. When parent is
    // non-null, the root still receives layout params generated from parent and is then added by
    // hand on the next lines.
    View root = inflater.inflate(R.layout.dialog_sale_off, parent, false);
    // Passing true with a null parent reaches addView on null, so callers asking for attachment
    // must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSaleOffBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id of the
    // lookup that failed. The code after the block turns that id into a name.
    int id;
    // Each step sets id first, then breaks out of this block on a null result. The block's last
    // statement returns, so control reaches the code after the block only when a required view was
    // missing.
    missingId: {
      id = R.id.containerClock;
      // findChildViewById searches below rootView rather than matching rootView itself, and yields
      // null when no view carries the id. Lookups stop at the first null, so if both tvDesc and
      // tvFake are absent, only tvDesc is reported.
      LinearLayout containerClock = ViewBindings.findChildViewById(rootView, id);
      if (containerClock == null) {
        break missingId;
      }

      id = R.id.containerHour;
      LinearLayout containerHour = ViewBindings.findChildViewById(rootView, id);
      if (containerHour == null) {
        break missingId;
      }

      id = R.id.containerMin;
      LinearLayout containerMin = ViewBindings.findChildViewById(rootView, id);
      if (containerMin == null) {
        break missingId;
      }

      id = R.id.containerSec;
      LinearLayout containerSec = ViewBindings.findChildViewById(rootView, id);
      if (containerSec == null) {
        break missingId;
      }

      id = R.id.cvDialog;
      CardView cvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cvDialog == null) {
        break missingId;
      }

      id = R.id.ic_vector_red;
      ImageView icVectorRed = ViewBindings.findChildViewById(rootView, id);
      if (icVectorRed == null) {
        break missingId;
      }

      id = R.id.llPrice;
      LinearLayout llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCancelAnyTime;
      TextView tvCancelAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelAnyTime == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvFake;
      TextView tvFake = ViewBindings.findChildViewById(rootView, id);
      if (tvFake == null) {
        break missingId;
      }

      id = R.id.tvHour;
      TextView tvHour = ViewBindings.findChildViewById(rootView, id);
      if (tvHour == null) {
        break missingId;
      }

      id = R.id.tvMinus;
      TextView tvMinus = ViewBindings.findChildViewById(rootView, id);
      if (tvMinus == null) {
        break missingId;
      }

      id = R.id.tvRealPrice;
      TextView tvRealPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRealPrice == null) {
        break missingId;
      }

      id = R.id.tvSecond;
      TextView tvSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvSecond == null) {
        break missingId;
      }

      id = R.id.twoDot1;
      ImageView twoDot1 = ViewBindings.findChildViewById(rootView, id);
      if (twoDot1 == null) {
        break missingId;
      }

      id = R.id.twoDot2;
      ImageView twoDot2 = ViewBindings.findChildViewById(rootView, id);
      if (twoDot2 == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. Any other root type raises
      // ClassCastException here, after every child lookup has already succeeded.
      return new DialogSaleOffBinding((ConstraintLayout) rootView, containerClock, containerHour,
          containerMin, containerSec, cvDialog, icVectorRed, llPrice, progressBar, tvCancel,
          tvCancelAnyTime, tvDesc, tvFake, tvHour, tvMinus, tvRealPrice, tvSecond, twoDot1,
          twoDot2);
    }
    // getResourceName turns the numeric id into a string of the form package:id/entry, so the
    // message names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown rather than returned, so bind never yields a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
