/*
 * Shows a list of transactions in a RecyclerView, one row per TransactionInfo, and leaves refresh
 * to subclasses. It acts as a task callback: taskStart posts a spinner to the main thread,
 * handleResponse appends each returned page to the shared list and announces the inserted range,
 * and taskComplete dismisses the spinner and posts an EmptyEvent. Row clicks, checkbox changes and
 * scrolls flow from the view holder and scroll listener back through the adapter, which passes
 * them to the owning fragment only while that fragment's view is alive. Checkbox state is kept in
 * a SparseBooleanArray keyed by adapter position, and the selection queries read their items from
 * it.
 */
package com.jalrorex.ui.transaction.listSummary.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ban.card.payanywhere.R;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.di.util.LegacyKoinProvider;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.TransactionType;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.transaction.EmptyEvent;
import com.jalrorex.util.list.TransactionsListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * This is the adapter class for RecyclerView to represent list of transactions
 */
public abstract class PATransactionsListAdapter extends RecyclerView.Adapter<PATransactionsListAdapter.TransactionViewHolder> implements TaskCallBackWithResponse {
	private static final String logTag = "PATransactionsListAdapter";
	protected Context mContext;
	protected PATransactionListFragment mTransactionListFragment;
	protected boolean mIsClickable;
	protected boolean mIsSelectable;
	protected int mPreviousTotalItemCount;
	protected ArrayList<TransactionInfo> mTransactionList;
	/**
	 * Maps an adapter position to its checked state; a position stays absent until its checkbox
	 * first changes, and absent counts as unchecked when read.
	 */
	protected SparseBooleanArray mSelectedItemAdapterPositionList = new SparseBooleanArray();
	protected ProgressDialog mProgressDialog;
	/**
	 * Default service for every constructor; the constructors that take a service replace it.
	 */
	protected ITransactionServiceCore mTransactionService = LegacyKoinProvider.getTransactionServiceFactory().getTransactionServiceCore(false);
	protected Receipt mReceipt;
	protected ReceiptTransaction mTransaction;
	protected String mSearchString;

	{
		// Runs before every constructor body, so getItemCount has an empty list to count even when
		// no list is passed in.
		mTransactionList = new ArrayList<>();
	}

	public PATransactionsListAdapter() {
	}

	public PATransactionsListAdapter(Context context) {
		this();
		mContext = context;
	}

	public PATransactionsListAdapter(PATransactionListFragment transactionListFragment) {
		this(transactionListFragment.getContext());
		mTransactionListFragment = transactionListFragment;
	}

	public PATransactionsListAdapter(ITransactionServiceCore transactionService) {
		this();
		mTransactionService = transactionService;
	}

	public PATransactionsListAdapter(PATransactionListFragment transactionListFragment, ITransactionServiceCore transactionService) {
		this(transactionListFragment.getContext());
		mTransactionListFragment = transactionListFragment;
		mTransactionService = transactionService;
	}

	public PATransactionsListAdapter(PATransactionListFragment transactionListFragment, ITransactionServiceCore transactionService, boolean clickable, boolean selectable) {
		this(transactionListFragment, transactionService);
		mIsClickable = clickable;
		mIsSelectable = selectable;
	}

	/**
	 * The given list is stored as is, not copied, so this adapter and the caller share one list,
	 * and later handleResponse pages are added to it.
	 */
	public PATransactionsListAdapter(Context context, ArrayList<TransactionInfo> transactionList) {
		this(context);
		mTransactionList = transactionList;
	}

	/**
	 * Skips the dialog while the owning Activity is finishing. A context that is not an Activity
	 * still gets the dialog.
	 */
	private void showProgressDialog() {
		if((this.mContext instanceof Activity)
				&& ((Activity) this.mContext).isFinishing()) {
			return;
		}

		this.mProgressDialog = new ProgressDialog(this.mContext);
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mProgressDialog.setMessage(this.mContext.getResources().getString(R.string.loading));
		// Not cancelable, so the spinner stays until closeProgressDialog dismisses it.
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.show();
	}

	/**
	 * Chooses the type label in this order: a null sale type gives UNKNOWN, the EBT network gives
	 * the EBT display name, and any other case uses the sale type's own string. For example, a
	 * sale type with EBT shows the EBT name, while the same type with a null network shows the
	 * type itself.
	 */
	public static String getSaleTransactionType(TransactionType saleType,
			CreditCardNetwork creditCardNetwork) {
		String transactionType = null;
		
		if(null == saleType) {
			transactionType = TransactionType.UNKNOWN.toString();
		}
		else if(null == creditCardNetwork) {
			transactionType = saleType.toString();
		}
		else if(CreditCardNetwork.EBT == creditCardNetwork) {
			transactionType = CreditCardNetwork.EBT.getDisplayName();
		}
		else {
			transactionType = saleType.toString();
		}
		
		return transactionType;
	}

	/**
	 * Exceptions from dismiss are logged and swallowed, so task completion goes on to post its
	 * event.
	 */
	protected void closeProgressDialog() {
		if(null != this.mProgressDialog) {
			try {
				this.mProgressDialog.dismiss();
			} catch (Exception e) {
				NABLog.e(logTag, e);
			}
		}
	}

	@Override
	public int getItemCount() {
		return this.mTransactionList.size();
	}

	public SparseBooleanArray getSelectedItemAdapterPositionList() {
		return this.mSelectedItemAdapterPositionList;
	}

	/**
	 * Builds a new list from the entries marked true, in ascending position order. For example,
	 * the map {2:true, 5:false, 7:true} yields items 2 and 7. An exception is logged, and whatever
	 * was collected up to that point is returned.
	 */
	public List<TransactionInfo> getSelectedTransactionList() {
		List<TransactionInfo> selectedTransactionList = new ArrayList<TransactionInfo>();
		try {
			for(int transactionIndex = 0;
					transactionIndex < this.mSelectedItemAdapterPositionList.size();
					transactionIndex++) {
				if(this.mSelectedItemAdapterPositionList.valueAt(transactionIndex)) {
					selectedTransactionList.add(this.mTransactionList.get(
							this.mSelectedItemAdapterPositionList.keyAt(transactionIndex)));
				}
			}
		} catch (Exception e) {
			NABLog.e(logTag, e);
		}
		return selectedTransactionList;
	}

	/**
	 * Sums the sale amounts of the selected items into a fresh Money. With nothing selected, or if
	 * an exception stops the loop, the result is the empty Money or the partial sum.
	 */
	public Money getSelectedTransactionTotal() {
		Money saleAmount = new Money();
		try {
			List<TransactionInfo> selectedTransactionList = this.getSelectedTransactionList();
			for(TransactionInfo transaction : selectedTransactionList) {
				saleAmount.add(transaction.getSaleAmount());
			}
		} catch (Exception e) {
			NABLog.e(logTag, e);
		}
		return saleAmount;
	}

	public ArrayList<TransactionInfo> getTransactionList() {
		return this.mTransactionList;
	}

	public ITransactionServiceCore getTransactionService() {
		return this.mTransactionService;
	}

	@Override
	public void handleResponse(final Object response) {
		if (response instanceof List<?>) {
			int start = this.mTransactionList.size();
			this.mTransactionList.addAll((List<TransactionInfo>) response);

			// The whole page is announced as inserted from the first new index.
			notifyItemRangeInserted(start, ((List<?>) response).size());
		}
	}

	/**
	 * True when at least one stored entry is true. Entries set back to false stay in the map but
	 * do not count.
	 */
	public boolean isAnyItemSelected() {
		try {
			for(int transactionIndex = 0;
					transactionIndex < this.mSelectedItemAdapterPositionList.size();
					transactionIndex++) {
				if(this.mSelectedItemAdapterPositionList.valueAt(transactionIndex)) {
					return true;
				}
			}
		} catch (Exception e) {
			NABLog.e(logTag, e);
		}
		return false;
	}

	/**
	 * True only when a fragment was supplied and its view has not been destroyed. Each forwarding
	 * method checks this first so no event reaches a dead view.
	 */
	public Boolean isTransactionListFragmentInActiveState() {
		if(null != this.mTransactionListFragment &&
				!this.mTransactionListFragment.isViewDestroyed) {
			return true;
		}
		return false;
	}

	public void onItemClicked(View rowView, int transactionAdapterPosition) {
		if(this.isTransactionListFragmentInActiveState()) {
			this.mTransactionListFragment.onItemClicked(rowView, transactionAdapterPosition);
		}
	}

	public void onItemSelected(View rowView, int transactionAdapterPosition,
			boolean isTransactionSelected) {
		if(this.isTransactionListFragmentInActiveState()) {
			this.mTransactionListFragment.onItemSelected(rowView, transactionAdapterPosition,
					isTransactionSelected);
		}
	}

	public void onListScrolled(RecyclerView recyclerView,
			LinearLayoutManager layoutManager, boolean scrollState) {
		if(this.isTransactionListFragmentInActiveState()) {
			this.mTransactionListFragment.onListScrolled(recyclerView, layoutManager, scrollState);
		}
	}

	public abstract void refresh();

	public void setTransactionService(ITransactionServiceCore value) {
		this.mTransactionService = value;
	}

	/**
	 * Posts to the main looper, so the dialog is created and shown on the UI thread whichever
	 * thread starts the task.
	 */
	protected void showDialog() {
		new Handler(Looper.getMainLooper()).post(
				() -> PATransactionsListAdapter.this.showProgressDialog());
	}

	@Override
	public void taskCancelled() {
		// nothing to undo when the task is cancelled
	}

	/**
	 * Closes the spinner before posting EmptyEvent(false) on the default EventBus for its
	 * subscribers.
	 */
	@Override
	public void taskComplete() {
		this.closeProgressDialog();
		EventBus.getDefault().post(new EmptyEvent(false));
	}

	@Override
	public void taskStart() {
		this.showDialog();
	}

	/**
	 * Passes scroll events on to the fragment. hasScrolled starts false and becomes true at the
	 * first scroll-state change, and after that every forwarded event carries true.
	 */
	public class ScrollListener extends RecyclerView.OnScrollListener {
		boolean hasScrolled = false;
		private LinearLayoutManager layoutManager;

		public ScrollListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			this.hasScrolled = true;
			// State changes are forwarded only when the fragment is active and this adapter is a
			// TransactionsListAdapter.
			if(isTransactionListFragmentInActiveState() &&
					PATransactionsListAdapter.this instanceof TransactionsListAdapter) {
				PATransactionsListAdapter.this.onListScrolled(recyclerView, this.layoutManager,
						this.hasScrolled);
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			// Scroll deltas are forwarded every time. onListScrolled itself drops them when the
			// fragment is inactive.
			PATransactionsListAdapter.this.onListScrolled(recyclerView, this.layoutManager,
					this.hasScrolled);
		}
	}

	public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {
		public View transactionRow, transactionSelectionLayout, offlineTransactionStatusLayout;
		public PopupMenu popup;
		public TextView employeeName, transactionTimeStamp, transactionType, transactionValue, transactionResponseCodeValue;
		public ImageView txnStatusImageView;
		/**
		 * Per-holder copies of the adapter flags, taken when the holder is created in
		 * onCreateViewHolder.
		 */
		protected boolean mIsClickable;
		protected boolean mIsSelectable;
		public CheckBox transactionSelectionCB;

		public TransactionViewHolder(View view) {
			super(view);
			this.transactionRow = view;
			this.popup = new PopupMenu(this.transactionRow.getContext(), this.transactionRow);
			this.employeeName = (TextView) this.transactionRow.findViewById(R.id.employeeName);
			this.transactionTimeStamp = (TextView) this.transactionRow.findViewById(R.id.transactionTimeStamp);
			this.transactionType = (TextView) this.transactionRow.findViewById(R.id.transactionType);
			this.transactionValue = (TextView) this.transactionRow.findViewById(R.id.transactionValue);
			this.txnStatusImageView = (ImageView) this.transactionRow.findViewById(R.id.txnStatusImageView);
			this.transactionSelectionLayout = this.transactionRow.findViewById(R.id.transactionSelectionLayout);
			this.transactionSelectionCB = (CheckBox) this.transactionRow.findViewById(R.id.transactionSelectionCB);
			this.offlineTransactionStatusLayout = this.transactionRow.findViewById(R.id.OfflineTransResponseCodeLayout);
			this.transactionResponseCodeValue = (TextView) this.transactionRow.findViewById(R.id.transactionResponseCodeValue);
		}

		/**
		 * Sets or clears the click and checkbox listeners for both flag values, so a holder never
		 * keeps a listener its flag does not allow.
		 */
		public TransactionViewHolder(View view, boolean clickable, boolean selectable) {
			this(view);
			this.mIsClickable = clickable;
			this.mIsSelectable = selectable;
			if(this.mIsClickable) {
				view.setOnClickListener(this);
			}
			else {
				view.setOnClickListener(null);
			}
			if(this.mIsSelectable) {
				this.transactionSelectionLayout.setVisibility(View.VISIBLE);
				this.transactionSelectionCB.setOnCheckedChangeListener(this);
			}
			else {
				// GONE hides the selection column and removes its space from the row.
				this.transactionSelectionLayout.setVisibility(View.GONE);
				this.transactionSelectionCB.setOnCheckedChangeListener(null);
			}
		}

		/**
		 * Fills every row field from one TransactionInfo. The label rules are checked in order: an
		 * incomplete sale first, then a reversed void, then a gift card refund or sale, then a
		 * paid invoice, and finally the generic type label.
		 */
		public void bindTransactionInfo(TransactionInfo transactionInfo, int position, Context context) {
			this.transactionValue.setText(transactionInfo.getSaleAmount().toString());
			// Split-tender rows hide the name with INVISIBLE, so the name keeps its space and the
			// row layout stays aligned. Other rows show the customer name, or the unnamed-customer
			// text when the name is null or empty.
			if(transactionInfo.getSaleType() != TransactionType.SPLIT_TENDER) {
				this.employeeName.setVisibility(View.VISIBLE);
				if(transactionInfo.getCustomerName() != null &&
						!transactionInfo.getCustomerName().isEmpty()) {
					this.employeeName.setText(transactionInfo.getCustomerName());
				}
				else {
					this.employeeName.setText(context.getString(R.string.unnamed_customer));
				}
			}
			else {
				this.employeeName.setVisibility(View.INVISIBLE);
			}

			Date date = transactionInfo.getSaleDate();
			// Uses a 12-hour clock with an AM/PM marker and two-digit month, day and year. The US
			// locale keeps this format the same on every device.
			DateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US);
			String dateFormatted = formatter.format(date);
			this.transactionTimeStamp.setText(dateFormatted);

			// An incomplete transaction always gets the incomplete split-tender label in red,
			// whatever its type.
			if(!transactionInfo.isComplete()) {
				this.transactionType.setText(R.string.incomplete_split_tender_sale);
				this.transactionValue.setTextColor(context.getResources().getColor(R.color.red));
				this.transactionType.setTextColor(context.getResources().getColor(R.color.red));
			}
			else {
				if(transactionInfo.getSaleType() == TransactionType.VOID &&
						transactionInfo.isReversal()) {
					this.transactionType.setText(R.string.reversal);
				}
				else {
					String transactionType = PATransactionsListAdapter.getSaleTransactionType(
							transactionInfo.getSaleType(),
							transactionInfo.getSaleNetwork());

					// Gift cards get their own labels for refunds and sales. Any other gift-card
					// type falls back to the generic label.
					if(transactionInfo.getSaleNetwork() == CreditCardNetwork.GIFT_CARD) {
						if(transactionInfo.getSaleType() == TransactionType.CC_REFUND) {
							this.transactionType.setText(R.string.gift_card_refund);
						}
						else if(transactionInfo.getSaleType() == TransactionType.CC_SALE) {
							this.transactionType.setText(R.string.gift_card_sale);
						}
						else {
							this.transactionType.setText(transactionType);
						}
					}
					else if(transactionInfo.isInvoice()) {
						this.transactionType.setText(R.string.paid_invoice);
					}
					else {
						this.transactionType.setText(transactionType);
					}
				}
				// Resets the colors to gray because recycled holders may still have red from an
				// earlier incomplete row.
				this.transactionValue.setTextColor(context.getResources().getColor(R.color.navigation_drawer_gray));
				this.transactionType.setTextColor(context.getResources().getColor(R.color.navigation_drawer_gray));
			}

		    if(this.mIsSelectable) {
		        // Reads false for positions never stored, so a recycled checkbox is cleared
		        // instead of showing a stale check.
		        Boolean isChecked = PATransactionsListAdapter.this.mSelectedItemAdapterPositionList.get(position);
		    	this.transactionSelectionCB.setChecked(isChecked);
		    }
		}

		@Override
		public void onCheckedChanged(CompoundButton transactionSelectionCheckBox, boolean isChecked) {
			// Uses the holder's current adapter position, so the stored key matches the row being
			// changed. The fragment is told after the map is updated, so selection queries made
			// from its callback see the new state.
			int adapterPosition = this.getAdapterPosition();
			PATransactionsListAdapter.this.mSelectedItemAdapterPositionList.put(adapterPosition, isChecked);
			PATransactionsListAdapter.this.onItemSelected(this.transactionRow, adapterPosition, isChecked);
		}

		@Override
		public void onClick(View rowView) {
            int adapterPosition = this.getAdapterPosition();
            PATransactionsListAdapter.this.onItemClicked(this.transactionRow, adapterPosition);
		}
	}

	/**
	 * Binds the data from mTransactionList data provider to the ItemView of RecyclerView
	 * @param transactionViewHolder - TransactionViewHolder
	 * @param position - position in the list
	 */
	@Override
	public void onBindViewHolder(@NonNull TransactionViewHolder transactionViewHolder, int position) {
		// Passes the position so the holder can restore checkbox state from the selection map.
		transactionViewHolder.bindTransactionInfo(this.mTransactionList.get(position), position, this.mContext);
	}

    @NonNull
	@Override
	public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(this.mContext)
				.inflate(R.layout.item_list_transaction_row, viewGroup, false);
		return new TransactionViewHolder(view, this.mIsClickable, this.mIsSelectable);
	}
}
