/*
 * Binds the fragment_transaction_list layout to typed, non-null fields so callers can reach its
 * nine child views without repeated lookups. The inflate overloads parse the layout, attach it to
 * a parent only when asked, and always pass the layout's own root to bind. bind looks up each
 * required child by id in a fixed order. It either builds the binding or throws an exception
 * naming the first id it could not find. A binding can only be created through bind, and its
 * fields never change after construction.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;
import com.jalrorex.paengine.view.CustomSwipeRefreshLayout;

public final class FragmentTransactionListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its ConstraintLayout type comes from the cast
   * at the end of bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned once, from a lookup that bind has already checked against
   * null, so code that reads them needs no null checks.
   */
  @NonNull
  public final Button depositTxnButton;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  @NonNull
  public final Button processAllOfflineTxnButton;

  @NonNull
  public final CustomSwipeRefreshLayout refreshTransactionListSwipe;

  @NonNull
  public final RecyclerView transactionList;

  @NonNull
  public final TextView txnListMessageTV;

  /**
   * Private, so bind is the only way to create a binding; it stores the views as passed and checks
   * nothing itself.
   */
  private FragmentTransactionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button depositTxnButton, @NonNull ImageView emptyContentImageView,
      @NonNull LinearLayout emptyContentLayout, @NonNull TextView emptyContentTextLong,
      @NonNull TextView emptyContentTextShort, @NonNull Button processAllOfflineTxnButton,
      @NonNull CustomSwipeRefreshLayout refreshTransactionListSwipe,
      @NonNull RecyclerView transactionList, @NonNull TextView txnListMessageTV) {
    this.rootView = rootView;
    this.depositTxnButton = depositTxnButton;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
    this.processAllOfflineTxnButton = processAllOfflineTxnButton;
    this.refreshTransactionListSwipe = refreshTransactionListSwipe;
    this.transactionList = transactionList;
    this.txnListMessageTV = txnListMessageTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransactionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root's layout parameters are not derived from any
    // container, and the caller must add the root somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransactionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params suited to
    // parent without adding the view. With true, inflate would return the parent instead of the
    // layout's root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_transaction_list, parent, false);
    // parent is used only here, so null is allowed only when attachToParent is false; true with a
    // null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransactionListBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the missing view.
    int id;
    // Each successful lookup falls through to the next, and the first null breaks out of this
    // block to the throw below. For example, if depositTxnButton is found but
    // emptyContentImageView is not, id still equals R.id.emptyContentImageView at the break. Only
    // that id is reported, even if later views are also absent.
    missingId: {
      id = R.id.depositTxnButton;
      Button depositTxnButton = ViewBindings.findChildViewById(rootView, id);
      if (depositTxnButton == null) {
        break missingId;
      }

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.processAllOfflineTxnButton;
      Button processAllOfflineTxnButton = ViewBindings.findChildViewById(rootView, id);
      if (processAllOfflineTxnButton == null) {
        break missingId;
      }

      id = R.id.refreshTransactionListSwipe;
      CustomSwipeRefreshLayout refreshTransactionListSwipe = ViewBindings.findChildViewById(rootView, id);
      if (refreshTransactionListSwipe == null) {
        break missingId;
      }

      id = R.id.transactionList;
      RecyclerView transactionList = ViewBindings.findChildViewById(rootView, id);
      if (transactionList == null) {
        break missingId;
      }

      id = R.id.txnListMessageTV;
      TextView txnListMessageTV = ViewBindings.findChildViewById(rootView, id);
      if (txnListMessageTV == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The layout root must be a ConstraintLayout;
      // any other root type fails here with ClassCastException.
      return new FragmentTransactionListBinding((ConstraintLayout) rootView, depositTxnButton,
          emptyContentImageView, emptyContentLayout, emptyContentTextLong, emptyContentTextShort,
          processAllOfflineTxnButton, refreshTransactionListSwipe, transactionList, txnListMessageTV);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
