/*
 * Holds direct references to the views of the sale_off_halloween layout for callers that would
 * otherwise look each one up by id. The inflate methods inflate that layout and pass its root to
 * bind. bind resolves fifteen children in a fixed order and builds the binding only if every one
 * is found; otherwise it throws with the name of the first missing id. The root must be a
 * ConstraintLayout and is kept as both rootView and cvDialogSaleOff.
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

public final class SaleOffHalloweenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cslDiscountProduct;

  @NonNull
  public final ConstraintLayout cvDialogSaleOff;

  @NonNull
  public final LinearLayout cvHour;

  @NonNull
  public final LinearLayout cvMinute;

  @NonNull
  public final LinearLayout cvSec;

  @NonNull
  public final ImageView ivSale;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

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

  /**
   * The constructor is private and is called only from bind after all fifteen lookups have
   * returned non-null views, so no field is ever null.
   */
  private SaleOffHalloweenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cslDiscountProduct, @NonNull ConstraintLayout cvDialogSaleOff,
      @NonNull LinearLayout cvHour, @NonNull LinearLayout cvMinute, @NonNull LinearLayout cvSec,
      @NonNull ImageView ivSale, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tvCancelAnyTime, @NonNull TextView tvCloseDialog,
      @NonNull TextView tvExpire, @NonNull TextView tvFake, @NonNull TextView tvHour,
      @NonNull TextView tvMinus, @NonNull TextView tvRealPrice, @NonNull TextView tvSecond) {
    this.rootView = rootView;
    this.cslDiscountProduct = cslDiscountProduct;
    this.cvDialogSaleOff = cvDialogSaleOff;
    this.cvHour = cvHour;
    this.cvMinute = cvMinute;
    this.cvSec = cvSec;
    this.ivSale = ivSale;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvCancelAnyTime = tvCancelAnyTime;
    this.tvCloseDialog = tvCloseDialog;
    this.tvExpire = tvExpire;
    this.tvFake = tvFake;
    this.tvHour = tvHour;
    this.tvMinus = tvMinus;
    this.tvRealPrice = tvRealPrice;
    this.tvSecond = tvSecond;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root of sale_off_halloween, which is also the view cvDialogSaleOff points to.
    return rootView;
  }

  @NonNull
  public static SaleOffHalloweenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given here, so the root is neither attached nor given layout params by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaleOffHalloweenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets parent supply layout params while keeping the
    // returned view as the layout root. Attaching is then done separately below.
    View root = inflater.inflate(R.layout.sale_off_halloween, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaleOffHalloweenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Every failed lookup breaks out of this labeled block, and id still holds the id that failed,
    // which the code after the block reports.
    missingId: {
      id = R.id.cslDiscountProduct;
      // Unlike cvDialogSaleOff, cslDiscountProduct is a separate ConstraintLayout found among the
      // root's descendants, not the root itself.
      ConstraintLayout cslDiscountProduct = ViewBindings.findChildViewById(rootView, id);
      if (cslDiscountProduct == null) {
        break missingId;
      }

      // This is taken from the root by a cast instead of a lookup, so it throws ClassCastException
      // when the root is some other view type. id still holds cslDiscountProduct here, but no
      // break follows before id is reassigned.
      ConstraintLayout cvDialogSaleOff = (ConstraintLayout) rootView;

      id = R.id.cvHour;
      LinearLayout cvHour = ViewBindings.findChildViewById(rootView, id);
      if (cvHour == null) {
        break missingId;
      }

      id = R.id.cvMinute;
      LinearLayout cvMinute = ViewBindings.findChildViewById(rootView, id);
      if (cvMinute == null) {
        break missingId;
      }

      id = R.id.cvSec;
      LinearLayout cvSec = ViewBindings.findChildViewById(rootView, id);
      if (cvSec == null) {
        break missingId;
      }

      id = R.id.ivSale;
      ImageView ivSale = ViewBindings.findChildViewById(rootView, id);
      if (ivSale == null) {
        break missingId;
      }

      // tv1 and tv2 are looked up just like the others, so the layout needs both.
      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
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

      // This is the final check, so tvSecond is named in the message only when every view before
      // it was found. If cvMinute and tvSecond are both missing, cvMinute is reported.
      id = R.id.tvSecond;
      TextView tvSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvSecond == null) {
        break missingId;
      }

      // This return runs only after all fifteen lookups succeeded.
      return new SaleOffHalloweenBinding((ConstraintLayout) rootView, cslDiscountProduct,
          cvDialogSaleOff, cvHour, cvMinute, cvSec, ivSale, tv1, tv2, tvCancelAnyTime, tvCloseDialog,
          tvExpire, tvFake, tvHour, tvMinus, tvRealPrice, tvSecond);
    }
    // The numeric id is turned into its package:type/entry resource name, so the message shows the
    // id's name, for instance one ending in id/cvSec.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception reaches whoever called bind or inflate, and no half-filled binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
