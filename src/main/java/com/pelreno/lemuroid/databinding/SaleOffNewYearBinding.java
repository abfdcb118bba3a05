/*
 * Holds direct references to the views of the sale_off_new_year layout. The two inflate methods
 * inflate that layout and give its root to bind. bind looks up sixteen children in a fixed order
 * and, only when all are found, passes them to the private constructor; otherwise it throws,
 * naming the first id it could not find. The root view is cast to ConstraintLayout and stored both
 * as rootView and as cvDialogSaleOff, so getRoot and that field return the same object.
 */
package com.pelreno.lemuroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelreno.lemuroid.R;

public final class SaleOffNewYearBinding implements ViewBinding {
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
  public final ConstraintLayout cvDialogSaleOff;

  @NonNull
  public final ImageView icVectorRed;

  @NonNull
  public final ImageView ivSale;

  @NonNull
  public final TextView tvCancelAnyTime;

  @NonNull
  public final TextView tvCloseDialog;

  @NonNull
  public final TextView tvExpire;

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
   * The constructor can only be reached through bind, which supplies it with sixteen checked
   * non-null children plus the cast root.
   */
  private SaleOffNewYearBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout containerClock, @NonNull LinearLayout containerHour,
      @NonNull LinearLayout containerMin, @NonNull LinearLayout containerSec,
      @NonNull ConstraintLayout cvDialogSaleOff, @NonNull ImageView icVectorRed,
      @NonNull ImageView ivSale, @NonNull TextView tvCancelAnyTime, @NonNull TextView tvCloseDialog,
      @NonNull TextView tvExpire, @NonNull TextView tvFake, @NonNull TextView tvHour,
      @NonNull TextView tvMinus, @NonNull TextView tvRealPrice, @NonNull TextView tvSecond,
      @NonNull ImageView twoDot1, @NonNull ImageView twoDot2) {
    this.rootView = rootView;
    this.containerClock = containerClock;
    this.containerHour = containerHour;
    this.containerMin = containerMin;
    this.containerSec = containerSec;
    this.cvDialogSaleOff = cvDialogSaleOff;
    this.icVectorRed = icVectorRed;
    this.ivSale = ivSale;
    this.tvCancelAnyTime = tvCancelAnyTime;
    this.tvCloseDialog = tvCloseDialog;
    this.tvExpire = tvExpire;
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
    // When inflated with attachToParent true, this root is already a child of the given parent.
    return rootView;
  }

  @NonNull
  public static SaleOffNewYearBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent, so the root comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaleOffNewYearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here even when attaching is requested. Passing parent still gives the
    // root layout params from it, and the addView below performs the actual attach.
    View root = inflater.inflate(R.layout.sale_off_new_year, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, because addView is invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaleOffNewYearBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Any null lookup breaks here with id set to the id just tried. Only the first missing view is
    // ever reported, because lookups stop at that break.
    missingId: {
      id = R.id.containerClock;
      // The search covers the views under rootView; the root's own id is not matched by
      // findChildViewById.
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

      // The root is reused as this view instead of being searched for. A root that is not a
      // ConstraintLayout fails this cast with ClassCastException.
      ConstraintLayout cvDialogSaleOff = (ConstraintLayout) rootView;

      // The resource id is named ic_vector_red, while the Java field uses icVectorRed.
      id = R.id.ic_vector_red;
      ImageView icVectorRed = ViewBindings.findChildViewById(rootView, id);
      if (icVectorRed == null) {
        break missingId;
      }

      id = R.id.ivSale;
      ImageView ivSale = ViewBindings.findChildViewById(rootView, id);
      if (ivSale == null) {
        break missingId;
      }

      id = R.id.tvCancelAnyTime;
      TextView tvCancelAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelAnyTime == null) {
        break missingId;
      }

      id = R.id.tvCloseDialog;
      TextView tvCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseDialog == null) {
        break missingId;
      }

      id = R.id.tvExpire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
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

      // twoDot1 and twoDot2 come last in the order, so with both tvFake and twoDot2 absent, the
      // error names tvFake.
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

      // This is reached only when every lookup above returned a view, so each argument is
      // non-null.
      return new SaleOffNewYearBinding((ConstraintLayout) rootView, containerClock, containerHour,
          containerMin, containerSec, cvDialogSaleOff, icVectorRed, ivSale, tvCancelAnyTime,
          tvCloseDialog, tvExpire, tvFake, tvHour, tvMinus, tvRealPrice, tvSecond, twoDot1, twoDot2);
    }
    // getResourceName gives a readable package:type/entry string for the failing id, for example
    // one ending in id/containerMin.
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown to the caller of bind or inflate in place of a binding, so callers never see
    // partially resolved views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
