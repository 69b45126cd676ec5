/*
 * Holds typed references to the views of the fragment_adjust_tips_trans_list layout, so callers
 * reach them without repeated id lookups. Both inflate overloads build the view tree from that
 * layout and pass its root to bind. bind finds each child by id, wraps the included loading
 * overlay in an OverlayLoadingBinding, and hands everything to the private constructor. A missing
 * required view makes bind throw, while three optional views are stored as null. getRoot returns
 * the ConstraintLayout root for the caller to attach or display.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class FragmentAdjustTipsTransListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView adjustTipsTransRV;

  @NonNull
  public final Barrier bottomGuide;

  @NonNull
  public final Button btnCloseAllTxns;

  @NonNull
  public final Button btnCloseTxns;

  @NonNull
  public final Button btnSaveAllTips;

  @Nullable
  public final View buttonRL;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final Group emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  /**
   * Optional like buttonRL; null whenever the inflated layout has no view with this id.
   */
  @Nullable
  public final ImageView iconInfoOpenTxns;

  /**
   * A nested binding for the included overlay layout rather than a View, so the overlay's own
   * views are reached through its fields.
   */
  @NonNull
  public final OverlayLoadingBinding layoutOverlayLoading;

  /**
   * Optional, with the same null rule as buttonRL.
   */
  @Nullable
  public final LinearLayout openTxnMessageContainer;

  @NonNull
  public final TextView tvOpenTxnsMessage;

  @NonNull
  public final TextView tvSaveTips;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every required
   * view.
   */
  private FragmentAdjustTipsTransListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView adjustTipsTransRV, @NonNull Barrier bottomGuide,
      @NonNull Button btnCloseAllTxns, @NonNull Button btnCloseTxns, @NonNull Button btnSaveAllTips,
      @Nullable View buttonRL, @NonNull ImageView emptyContentImageView,
      @NonNull Group emptyContentLayout, @NonNull TextView emptyContentTextLong,
      @NonNull TextView emptyContentTextShort, @Nullable ImageView iconInfoOpenTxns,
      @NonNull OverlayLoadingBinding layoutOverlayLoading,
      @Nullable LinearLayout openTxnMessageContainer, @NonNull TextView tvOpenTxnsMessage,
      @NonNull TextView tvSaveTips) {
    this.rootView = rootView;
    this.adjustTipsTransRV = adjustTipsTransRV;
    this.bottomGuide = bottomGuide;
    this.btnCloseAllTxns = btnCloseAllTxns;
    this.btnCloseTxns = btnCloseTxns;
    this.btnSaveAllTips = btnSaveAllTips;
    this.buttonRL = buttonRL;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
    this.iconInfoOpenTxns = iconInfoOpenTxns;
    this.layoutOverlayLoading = layoutOverlayLoading;
    this.openTxnMessageContainer = openTxnMessageContainer;
    this.tvOpenTxnsMessage = tvOpenTxnsMessage;
    this.tvSaveTips = tvSaveTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdjustTipsTransListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdjustTipsTransListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that match the parent's type.
    // attachToRoot stays false because with true inflate would return the parent, and bind needs
    // the layout's own root.
    View root = inflater.inflate(R.layout.fragment_adjust_tips_trans_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdjustTipsTransListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed required lookup breaks out of this block with id still holding the failed id.
    // The code after the block therefore reports the first missing required view in lookup order,
    // while a full pass returns from inside the block.
    missingId: {
      id = R.id.adjustTipsTransRV;
      RecyclerView adjustTipsTransRV = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipsTransRV == null) {
        break missingId;
      }

      id = R.id.bottomGuide;
      Barrier bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.btnCloseAllTxns;
      Button btnCloseAllTxns = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseAllTxns == null) {
        break missingId;
      }

      id = R.id.btnCloseTxns;
      Button btnCloseTxns = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseTxns == null) {
        break missingId;
      }

      id = R.id.btnSaveAllTips;
      Button btnSaveAllTips = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAllTips == null) {
        break missingId;
      }

      id = R.id.buttonRL;
      // No null check, because buttonRL is optional. id is reassigned on the next line, so this id
      // can never reach the error message.
      View buttonRL = ViewBindings.findChildViewById(rootView, id);

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      Group emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.emptyContentTextLong;
      TextView emptyContentTextLong = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextLong == null) {
        break missingId;
      }

      id = R.id.emptyContentTextShort;
      TextView emptyContentTextShort = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextShort == null) {
        break missingId;
      }

      id = R.id.icon_info_open_txns;
      ImageView iconInfoOpenTxns = ViewBindings.findChildViewById(rootView, id);

      id = R.id.layout_overlay_loading;
      // The include is first fetched as a plain View and null-checked, so
      // OverlayLoadingBinding.bind is never handed null.
      View layoutOverlayLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutOverlayLoading == null) {
        break missingId;
      }
      // The nested bind can throw on its own if the included layout lacks one of its required
      // views.
      OverlayLoadingBinding binding_layoutOverlayLoading = OverlayLoadingBinding.bind(layoutOverlayLoading);

      id = R.id.open_txn_message_container;
      LinearLayout openTxnMessageContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvOpenTxnsMessage;
      TextView tvOpenTxnsMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenTxnsMessage == null) {
        break missingId;
      }

      id = R.id.tvSaveTips;
      TextView tvSaveTips = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveTips == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is given the root of a different layout.
      return new FragmentAdjustTipsTransListBinding((ConstraintLayout) rootView, adjustTipsTransRV,
          bottomGuide, btnCloseAllTxns, btnCloseTxns, btnSaveAllTips, buttonRL,
          emptyContentImageView, emptyContentLayout, emptyContentTextLong, emptyContentTextShort,
          iconInfoOpenTxns, binding_layoutOverlayLoading, openTxnMessageContainer,
          tvOpenTxnsMessage, tvSaveTips);
    }
    // Example: if only tvSaveTips is absent, id equals R.id.tvSaveTips here, and the message ends
    // with that id's full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
