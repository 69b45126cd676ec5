/*
 * Backs a sell-screen grid of inventory items. Each tile shows the item's image, or a
 * category-colored square with an abbreviation, plus its price and the quantity already in the
 * cart. Tapping a tile adds the item to the cart through a debouncer. setSearchResult swaps the
 * list on the UI thread; when a barcode search outside SELL mode finds nothing, it prompts to add
 * that barcode as a new item or as a price on an existing one. That prompt can run a barcode
 * lookup, then opens an entry dialog whose save runs an InventoryItemTask. A successful save
 * reloads the grid from the stored search barcode, so setBarcode and setIsSearchBarcode must be
 * called before setSearchResult.
 */
package com.jalrorex.util.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ban.card.payanywhere.R;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.ItemOptionsApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.model.BarcodeLookUpData;
import com.jalrorex.api.model.DbOptionSets;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.util.Extensions;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.BaseActivity;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.enums.SearchMode;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.presentation.util.DebouncedCode;
import com.jalrorex.presentation.util.GlideExtensionsKt;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.tasks.inventory.BarcodeLookupTask;
import com.jalrorex.tasks.inventory.InventoryItemTask;
import com.jalrorex.ui.sale.AddItemToCartActivity;
import com.jalrorex.ui.sale.AddItemToCartFragment;
import com.jalrorex.util.CartUtil;
import com.jalrorex.util.StringExtKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.koin.java.KoinJavaComponent;

/**
 * Row ids are inventory primary keys, and the backing list is only changed inside a UI-thread
 * runnable.
 */
public class SearchGridAdapter extends BaseAdapter
{
  /**
   * Cleared and refilled only inside the runnable posted by setSearchResult, so getCount, getItem
   * and getView read it on the UI thread.
   */
  private final List<InventoryItem> items = new ArrayList<>();
  /**
   * The constructor casts the given Activity to BaseActivity, so passing any other Activity type
   * fails at construction.
   */
  private final BaseActivity activity;
  private final SearchMode searchMode;
  /**
   * Only when this is true can an empty result in setSearchResult open the add-barcode prompt.
   */
  private boolean searchByBarcode = false;
  /**
   * Used as the barcode shown in the add prompt and as the search text re-run after a successful
   * save.
   */
  private String searchBarcode;
  /**
   * Handed to AddToExistingItemAdapter when the entry dialog opens, and reset to null whenever the
   * add-as-new dialog is shown.
   */
  private InventoryItem selectedItem = null;
  private boolean loadImages;
  /**
   * Chooses how items needing a price or option choice are opened: false starts
   * AddItemToCartActivity, true shows AddItemToCartFragment.
   */
  private boolean useFragmentDialog;
  private final CartUtil cartUtil;
  private final InventoryApi inventoryApi;
  private final ItemOptionsApi itemOptionsApi;

  /**
   * Resolved from Koin when the field initializes, so Koin must be started before the adapter is
   * constructed.
   */
  private final SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
  /**
   * Provides the square drawables drawn behind items that have no image of their own.
   */
  private InventoryBackgroundCache drawableCache;

  private final long debounceDelayMs = 250;
  /**
   * Every tile tap goes through this debouncer with the 250 ms window, instead of calling
   * addItemToCart directly.
   */
  private DebouncedCode debouncer = new DebouncedCode(debounceDelayMs);

  // Invoked with the clicked item image view after the soft keyboard is hidden.
  private Function1<View, Unit> onViewClick;

  /**
   * Stores the collaborators and creates a fresh drawable cache for this adapter.
   */
  public SearchGridAdapter(Activity activity, SearchMode searchMode, CartUtil cartUtil,
      InventoryApi inventoryApi, ItemOptionsApi itemOptionsApi, boolean loadImages,
      boolean useFragmentDialog, Function1<View, Unit> onViewClick)
  {
    this.activity = (BaseActivity)activity;
    this.searchMode = searchMode;
    this.cartUtil = cartUtil;
    this.itemOptionsApi = itemOptionsApi;
    this.inventoryApi = inventoryApi;
    this.loadImages = loadImages;
    this.useFragmentDialog = useFragmentDialog;
    this.drawableCache = new InventoryBackgroundCache();
    this.onViewClick = onViewClick;
  }

  /**
   * Only sets the hint and error when the price is blank and never clears them; the price watcher
   * clears the error once text is present.
   */
  private void validatePriceField(PreventCursorPositionEditText quickPriceValueEditText)
  {
    if (quickPriceValueEditText.getText() == null || StringsKt.isBlank(quickPriceValueEditText.getText()))
    {
      quickPriceValueEditText.setHint(R.string.zero_dollar);
      quickPriceValueEditText.setError(activity.getString(R.string.empty_item_price_title));
    }
  }

  /**
   * Posts the dismissal to the UI thread, so task callbacks can call it without regard to the
   * thread they run on.
   */
  private void dismissDialogOnUi()
  {
    activity.runOnUiThread(
        new Runnable()
        {
          @Override
          public void run()
          {
            SearchGridAdapter.this.activity.dismissCurrentDialog();
          }
        }
    );
  }

  /**
   * The keyboard is hidden only when the input method manager reports it is active; the callback
   * is invoked in either case.
   */
  private void hideKeyboardThenInvoke(View button)
  {
    InputMethodManager imm = (InputMethodManager)SearchGridAdapter.this.activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    if (imm.isActive())
    {
      imm.hideSoftInputFromWindow(button.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }

    onViewClick.invoke(button);
  }

  /**
   * A save needs the item name, price name and price value to be non-blank; the barcode is not
   * checked here. In add-as-new mode it saves a new item, passing the lookup image when there is
   * one. Otherwise it adds a price to the row picked in the existing-item list. If any field is
   * blank, all four fields are validated so each one gets its error marked.
   */
  private void onDialogConfirm(EditText quickNameEditText, EditText quickPriceNameEditText,
      PreventCursorPositionEditText quickPriceValueEditText, boolean addAsNewItem,
      BarcodeLookUpData barcodeLookupData, AlertDialog dialog, CheckBox taxSwitch,
      EditText quickPriceBarcodeEditText, AddToExistingItemAdapter adapter, View v)
  {
    if (!StringsKt.isBlank(quickNameEditText.getText()) &&
        !StringsKt.isBlank(quickPriceNameEditText.getText()) &&
        quickPriceValueEditText.getText() != null &&
        !StringsKt.isBlank(quickPriceValueEditText.getText()))
    {
      if (addAsNewItem)
      {
        Uri imageUri = null;
        // The image URI is built only when lookup data exists and its image URL is non-empty;
        // otherwise null goes to saveNewItem.
        if (barcodeLookupData != null)
        {
          if (!TextUtils.isEmpty(barcodeLookupData.getImageUrl()))
          {
            imageUri = Uri.parse(barcodeLookupData.getImageUrl());
          }
        }
        saveNewItem(dialog, quickNameEditText, quickPriceNameEditText, taxSwitch,
            quickPriceValueEditText, quickPriceBarcodeEditText, imageUri);
      }
      else
      {
        saveToExistingItem(adapter.existingItem, dialog, quickPriceNameEditText,
            quickPriceValueEditText, quickPriceBarcodeEditText);
      }
    }
    else
    {
      validateAllFields(quickNameEditText, quickPriceNameEditText, quickPriceBarcodeEditText,
          quickPriceValueEditText);
    }
  }

  private void promptAddBarcode(String barcode)
  {
    showAddItemDialog(barcode);
  }

  /**
   * Returns Unit (null) so it can serve as the debouncer's Kotlin lambda. The price comes from the
   * first stored price row and its key when the item has one. Otherwise it uses the item's own
   * price and priceId stays -1. For example, an item with a single price of 2.50 and no option
   * sets is added at 2.50 under that row's key.
   */
  private Unit addItemToCart(InventoryItem item, TextView quantity)
  {
    long priceId = -1;

    final List<DbPrices> priceList = Extensions.getPricesList(item, inventoryApi);
    final List<DbOptionSets> options = itemOptionsApi.getOptionSetsForItem(item);

    Money price = new Money(0);

    if (!priceList.isEmpty())
    {
      price = new Money(priceList.get(0).getPrice());
      priceId = priceList.get(0).getNabPk();
    }
    else
    {
      price = item.getPrice();
    }

    boolean editItem = false;

    SaleTransactionItem itemToUpdate = null;
    // More than one price, or any option set, means the user must choose, so the item is opened in
    // the add screen rather than added directly.
    boolean newPrice = priceList.size() > 1 || !options.isEmpty();
    if (newPrice)
    {
      if (!useFragmentDialog)
      {
        Intent intent = new Intent(activity, AddItemToCartActivity.class);
        intent.putExtra("inventoryId", item.getPk());
        activity.startActivity(intent);
      }
      else
      {
        AddItemToCartFragment.newInstance(item.getPk()).show(activity.getSupportFragmentManager(),
            AddItemToCartFragment.class.getSimpleName());
      }
    }
    else
    {
      // Only the first cart line with the same primary key that is out of stock or plain decides
      // the outcome; the loop stops there.
      for (SaleTransactionItem cartItem : CartApi.getCartItems())
      {
        if (cartItem.getPk() == item.getPk())
        {
          DbPrices dbPrice = inventoryApi.getDbPriceByPk(cartItem.getPriceId());
          // An out-of-stock line shows the dialog, and editItem stays true so the item is not
          // added again.
          if (cartUtil.checkSaleItemPriceOutOfStock(dbPrice, cartItem))
          {
            // Out of stock: show the dialog and do not add the item again
            activity.displayOutOfStockDialogOnUpdate(item, dbPrice, cartItem);
            editItem = true;
            break;
          }
          else if (cartItem.getExpressModifierName() == null && cartItem.getDiscountPercent() == null && cartItem.getDiscountAmount().equals(new Money()))
          {
            editItem = true;
            itemToUpdate = activity.overrideOrUpdateItemInCart(cartItem);
            break;
          }
        }
      }
      // Reached when no matching cart line was handled, including when the item is not in the cart
      // at all.
      if (!editItem)
      {
        DbPrices dbPriceByPk = inventoryApi.getDbPriceByPk(priceId);
        itemToUpdate = activity.handleAddItemToCartFromAdapters(dbPriceByPk, item, price, priceId,
            null);
      }

      // The quantity badge is refreshed only when the activity returns a line; a null result
      // leaves the badge as it was.
      if (itemToUpdate != null)
      {
        quantity.setVisibility(View.VISIBLE);
        quantity.setText(
            itemToUpdate.getQuantity().toDisplayString(itemToUpdate.getUsesFractionalQuantity()));
      }
    }

    return null;
  }

  /**
   * The view argument is not used; item and quantity are what the debounced call captures.
   */
  private void addItemOnClick(InventoryItem item, TextView quantity, View view)
  {
    debouncer.execute(() -> {
      return addItemToCart(item, quantity);
    });
  }

  /**
   * Positions outside the list are ignored, so a view bound for a stale position keeps its old
   * contents.
   */
  private void bindItemView(View view, int position)
  {
    if (position >= items.size() || position < 0)
      return;

    ImageView itemPicture = view.findViewById(R.id.itemImage);
    TextView quantity = view.findViewById(R.id.quantity);
    TextView itemName = view.findViewById(R.id.itemName);
    TextView itemNameAbbrev = view.findViewById(R.id.itemNameAbbrev);
    TextView itemPrice = view.findViewById(R.id.itemPrice);

    final InventoryItem item = items.get(position);

    boolean hasImage = item.getImage() != null;
    if (hasImage)
    {
      // The item has its own image: hide the abbreviation and load the image.
      itemNameAbbrev.setVisibility(View.GONE);
      GlideExtensionsKt.loadSaleItemImage(itemPicture, loadImages, item.getImagePath(), false);
    }
    else
    {
      // Items without a category get the cache's drawable for a null color.
      if (item.getCategory() != null)
      {
        itemPicture.setImageDrawable(
            drawableCache.getSquareDrawableForColor(item.getCategory().getColor()));
      }
      else
      {
        itemPicture.setImageDrawable(drawableCache.getSquareDrawableForColor(null));
      }

      itemNameAbbrev.setText(StringExtKt.toAbbrev(item.getName()));
      itemNameAbbrev.setVisibility(View.VISIBLE);
    }

    itemName.setText(item.getName());
    itemPrice.setText(item.getPrice().toDollarString());

    // The badge is hidden before the cart scan because getView reuses views, and a recycled tile
    // would otherwise keep another item's quantity.
    quantity.setVisibility(View.GONE);
    for (SaleTransactionItem cartItem : CartApi.getCartItems())
    {
      // isManualItem is tested first, so getInventoryItem is called only on non-manual cart lines.
      if (!cartItem.isManualItem() && cartItem.getInventoryItem().getPk() == item.getPk())
      {
        quantity.setVisibility(View.VISIBLE);
        quantity.setText(
            cartItem.getQuantity().toDisplayString(cartItem.getUsesFractionalQuantity()));
        break;
      }
    }

    // The listener is set again on every bind, so a recycled view always acts on the item at its
    // current position.
    view.setOnClickListener(v->addItemOnClick(item, quantity, v));
  }

  /**
   * Returns without a dialog when the activity is finishing, so nothing is shown on a window that
   * is going away.
   */
  private void showAddItemDialog(final String barcode)
  {
    if (activity.isFinishing())
    {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.add_item);
    builder.setMessage(R.string.barcode_add_inventory);

    // A null listener means this button only closes the dialog, through AlertDialog's default
    // dismissal.
    builder.setNeutralButton(R.string.cancel, null);

    builder.setNegativeButton(R.string.add_as_new, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        SettingsApi settings = SearchGridAdapter.this.settingsApi;
        // With lookup enabled, the entry dialog opens after the lookup task responds; otherwise it
        // opens at once with no prefilled data.
        if (settings.isBarcodeLookUpServiceEnabled())
        {
          lookupBarcode(barcode, true);
        }
        else
        {
          showItemEntryDialog(barcode, true, null);
        }
      }
    });

    // Adding to an existing item is offered only when the inventory holds at least one item.
    if (inventoryApi.getItems().size() > 0)
    {
      builder.setPositiveButton(R.string.add_to_existing, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          showItemEntryDialog(barcode, false, null);
        }
      });
    }

    // Not cancelable, so the user must pick one of the buttons to leave the prompt.
    builder.setCancelable(false);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Saves only when the name and price name are non-empty, the price is non-empty and not zero,
   * and the name is not already used. Otherwise only the first failing check shows an error. For
   * example, name Soda, price name Base and price 0.00 fail only on the zero price, so the amount
   * message is set on the price field.
   */
  private void saveNewItem(AlertDialog dialog, EditText itemName, EditText priceName,
      CheckBox itemTaxable, PreventCursorPositionEditText itemPrice,
      EditText barcode, Uri imageUri)
  {
    Money price = new Money(itemPrice.getText().toString());
    if (!TextUtils.isEmpty(itemName.getText().toString()) &&
        !new Money(itemPrice.getText().toString()).equals(new Money(0)) &&
        !TextUtils.isEmpty(itemPrice.getText().toString()) &&
        !TextUtils.isEmpty(priceName.getText().toString()) &&
        !activity.checkForDuplicateItem(itemName.getText().toString()))
    {
      List<DbPrices> prices = new ArrayList<>();
      // Placeholder price; the item's price is set from its price list below

      Money temporaryPrice = new Money(new BigDecimal(.01));

      String stringUri = null;
      if (imageUri != null)
      {
        String pathAsString = imageUri.toString();
        if (!pathAsString.contains("http://") && !pathAsString.contains(("https://")))
        {
          String fileScheme = ContentResolver.SCHEME_FILE;
          String filePath = imageUri.getPath();
          stringUri = fileScheme + ":/" + filePath;
        }
        else
        {
          stringUri = imageUri.toString();
        }
      }

      // The item is created with the placeholder price; its real price is copied from the first
      // stored price row before the task runs.
      final InventoryItem newItem =
          inventoryApi.newInventoryItem(itemName.getText().toString(), temporaryPrice,
              itemTaxable.isChecked(), stringUri, null,
              false, false, false, false, false);

      if (!TextUtils.isEmpty(itemPrice.getText().toString()))
      {
        // The price row is stored with the barcode and zero quantities; the list is then re-read
        // from the store so it includes the new row.
        inventoryApi.newInventoryPrices(priceName.getText().toString(), price, newItem,
            barcode.getText().toString(),
            ItemQuantity.ZERO, false, ItemQuantity.ZERO);
        prices = Extensions.getPricesList(newItem, inventoryApi);
      }

      TaskCallBackWithResponse callback = new TaskCallBackWithResponse()
      {
        @Override
        public void handleResponse(Object taskResponse)
        {
          // The task response is a Vector of Booleans whose first element is the save result.
          Vector<Boolean> saveResult = (Vector<Boolean>)taskResponse;
          // On success the entry dialog closes and the grid reloads using the search barcode, so
          // the new item appears in the results.
          if (saveResult.get(0))
          {
            dialog.dismiss();
            setSearchResult(inventoryApi.getItemsBySearchText(SearchGridAdapter.this.searchBarcode,
                true));
          }
          else
          {
            // Remove the inventory item that could not be saved
            inventoryApi.deleteItem(newItem);
            dismissDialogOnUi();
            activity.showUnableToSaveInventoryDialog();
          }
        }

        @Override
        public void taskCancelled()
        {
          TaskCallBackWithResponse.super.taskCancelled();
        }

        @Override
        public void taskComplete()
        {
          // Closes the activity's current dialog, which pairs with the progress dialog shown in
          // taskStart.
          dismissDialogOnUi();
        }

        @Override
        public void taskStart()
        {
          activity.showProgressDialog(activity.getString(R.string.saving));
        }
      };

      // The item's default price and priceId are taken from the first price row.
      if (prices != null)
      {
        newItem.setPrice(new Money(prices.get(0).getPrice()));
        newItem.setPriceId(prices.get(0).getNabPk());
      }

      InventoryItemTask task = new InventoryItemTask(newItem,
          prices,
          new ArrayList<DbOptionSets>(),
          new ArrayList<DbOptionSets>(),
          callback);
      task.execute();
    }
    else if (TextUtils.isEmpty(itemName.getText().toString()))
    {
      itemName.setError(activity.getString(R.string.error_item_name_empty));
    }
    else if (TextUtils.isEmpty(priceName.getText().toString()))
    {
      priceName.setError(activity.getString(R.string.empty_item_price));
    }
    else if (!TextUtils.isEmpty(itemPrice.getText().toString()) &&
        !new Money(itemPrice.getText().toString()).equals(new Money(0)))
    {
      // When the price is positive, the only other failing check left is the duplicate name, which
      // is rechecked here to choose the error.
      if (activity.checkForDuplicateItem(itemName.getText().toString()))
      {
        itemName.setError(activity.getString(R.string.item_already_exists));
      }
    }
    else
    {
      itemPrice.setError("Please enter an amount greater than zero for this price!");
    }
  }

  /**
   * Uses the same checks as saveNewItem except the duplicate test, but needs an item picked in the
   * list; a missing pick shows a snackbar instead of a field error.
   */
  private void saveToExistingItem(InventoryItem existingItem, AlertDialog dialog,
      EditText priceName, PreventCursorPositionEditText itemPrice, EditText barcode)
  {
    Money price = new Money(itemPrice.getText().toString());
    if (existingItem != null &&
        !TextUtils.isEmpty(itemPrice.getText().toString()) &&
        !new Money(itemPrice.getText().toString()).equals(new Money(0)) &&
        !TextUtils.isEmpty(priceName.getText().toString()))
    {
      // The new price is appended after the existing rows. The item's default, taken from the
      // first row, stays the same: an item with Small at 1.00 keeps 1.00 after Large at 2.00 is
      // added.
      List<DbPrices> prices = Extensions.getPricesList(existingItem, inventoryApi);
      if (!TextUtils.isEmpty(itemPrice.getText().toString()))
      {
        DbPrices price1 = inventoryApi.newInventoryPrices(
            priceName.getText().toString(), price, existingItem, barcode.getText().toString(),
            ItemQuantity.ZERO, false, ItemQuantity.ZERO);
        prices.add(price1);
      }

      TaskCallBackWithResponse callback = new TaskCallBackWithResponse()
      {
        @Override
        public void handleResponse(Object taskResponse)
        {
          Vector<Boolean> saveResult = (Vector<Boolean>)taskResponse;
          // Failure here leaves the existing item in the store, unlike the new-item path, which
          // deletes its item.
          if (saveResult.get(0))
          {
            dialog.dismiss();
            setSearchResult(inventoryApi.getItemsBySearchText(SearchGridAdapter.this.searchBarcode,
                true));
          }
          else
          {
            // The existing inventory item is kept when its save fails
            dismissDialogOnUi();
            activity.showUnableToSaveInventoryDialog();
          }
        }

        @Override
        public void taskCancelled()
        {
          TaskCallBackWithResponse.super.taskCancelled();
        }

        @Override
        public void taskComplete()
        {
          dismissDialogOnUi();
        }

        @Override
        public void taskStart()
        {
          activity.showProgressDialog(activity.getString(R.string.saving));
        }
      };

      if (prices != null)
      {
        existingItem.setPrice(new Money(prices.get(0).getPrice()));
        existingItem.setPriceId(prices.get(0).getNabPk());
      }

      InventoryItemTask task = new InventoryItemTask(existingItem,
          prices,
          new ArrayList<DbOptionSets>(),
          new ArrayList<DbOptionSets>(),
          callback);
      task.execute();
    }
    else if (existingItem == null)
    {
      activity.showSnackBar(R.string.pick_item_list);
    }
    else if (TextUtils.isEmpty(priceName.getText().toString()))
    {
      priceName.setError(activity.getString(R.string.empty_item_price));
    }
    else if (!TextUtils.isEmpty(itemPrice.getText().toString()) &&
        !new Money(itemPrice.getText().toString()).equals(new Money(0)))
    {
    }
    else
    {
      itemPrice.setError("Please enter an amount greater than zero for this price!");
    }
  }

  /**
   * One layout serves both modes: add-as-new shows the image and tax controls, while
   * add-to-existing shows a list of inventory items to pick from.
   */
  private void showItemEntryDialog(String barcode, boolean addAsNewItem,
      BarcodeLookUpData barcodeLookupData)
  {

    final LayoutInflater layoutInflater = this.activity.getLayoutInflater();
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    if (addAsNewItem)
    {
      builder.setTitle(R.string.quick_new_item);
    }
    else
    {
      builder.setTitle(R.string.add_existing_title);
    }
    builder.setCancelable(false);

    View quickItemView = layoutInflater.inflate(R.layout.quick_item_view, null);

    final EditText quickNameEditText = (EditText)quickItemView.findViewById(R.id.quickItemName);
    final EditText quickPriceNameEditText = (EditText)quickItemView.findViewById(
        R.id.quickPriceName);
    final EditText quickPriceBarcodeEditText = (EditText)quickItemView.findViewById(
        R.id.quickPriceBarcode);
    // Published through the activity's mItemImageView field; this method shows it in new-item mode
    // and loads any looked-up image into it.
    activity.mItemImageView = quickItemView.findViewById(R.id.itemImage);
    final PreventCursorPositionEditText quickPriceValueEditText =
        quickItemView.findViewById(R.id.quickPriceValueEditText);
    final CheckBox taxSwitch = (CheckBox)quickItemView.findViewById(R.id.taxSwitch);
    final RecyclerView itemList = quickItemView.findViewById(android.R.id.list);

    // The adapter is given the current selection and the three text fields and is filled with
    // every inventory item; its existingItem is read when Save is pressed.
    AddToExistingItemAdapter existingItemAdapter =
        new AddToExistingItemAdapter(this.selectedItem, quickNameEditText, quickPriceNameEditText,
            quickPriceValueEditText);
    existingItemAdapter.submitList(this.inventoryApi.getItems());
    itemList.setLayoutManager(new LinearLayoutManager(activity));
    itemList.setAdapter(existingItemAdapter);

    // The scanned barcode is prefilled in both modes, so it becomes the barcode of the new price
    // row.
    quickPriceBarcodeEditText.setText(barcode);

    if (addAsNewItem)
    {
      quickPriceNameEditText.setText(R.string.base_price);
      activity.mItemImageView.setVisibility(View.VISIBLE);
      taxSwitch.setVisibility(View.VISIBLE);
      itemList.setVisibility(View.GONE);

      // Clears any earlier selection, so a new item is never tied to an item picked in an earlier
      // dialog.
      selectedItem = null;

      View.OnClickListener addImageClickListener = v->hideKeyboardThenInvoke(v);

      activity.mItemImageView.setOnClickListener(addImageClickListener);

      if (barcodeLookupData != null)
      {
        // Product names longer than 50 characters are truncated.

        String productName = barcodeLookupData.getProductName();
        // The inner if/else is the only body of this emptiness check, so an empty product name
        // leaves the name field untouched.
        if (!TextUtils.isEmpty(productName))
          if (productName != null && productName.length() > 50)
          {
            quickNameEditText.setText(productName.substring(0, 50));
          }
          else
          {
            quickNameEditText.setText(productName);
          }

        // The looked-up price may be null.

        if (barcodeLookupData.getPrice() != null)
        {
          quickPriceValueEditText.setText(barcodeLookupData.getPrice().toString());
        }

        String imagePath = barcodeLookupData.getImageUrl();
        if (!TextUtils.isEmpty(imagePath))
        {
          Uri imageURI = Uri.parse(imagePath);

          GlideExtensionsKt.loadSaleItemImage(activity.mItemImageView, loadImages,
              imageURI.toString());
          // Set only when a looked-up image was loaded into the dialog.
          activity.mAllowDeleteItemImage = true;
        }
      }
    }
    else
    {
      // In existing-item mode the name field becomes a read-only prompt, and the price fields are
      // disabled.
      quickNameEditText.setFocusable(false);
      quickNameEditText.setBackground(null);
      quickNameEditText.setText(R.string.select_item_below);
      quickPriceNameEditText.setEnabled(false);
      quickPriceValueEditText.setEnabled(false);
      taxSwitch.setVisibility(View.GONE);
      itemList.setVisibility(View.VISIBLE);
    }

    // Each watcher clears its field's error once the text is non-blank, then re-validates after
    // the change, so emptying a field marks the error again.
    quickNameEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!StringsKt.isBlank(s.toString()))
        {
          quickNameEditText.setError(null);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        validateItemName(quickNameEditText);
      }
    });

    quickPriceNameEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!StringsKt.isBlank(s.toString()))
        {
          quickPriceNameEditText.setError(null);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        validateItemPrice(quickPriceNameEditText);
      }
    });

    quickPriceValueEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (quickPriceValueEditText.getText() != null &&
            !StringsKt.isBlank(quickPriceValueEditText.getText().toString()))
        {
          // The price is reformatted through Formatter.formatPrice and written back only when the
          // result is non-null; the error is cleared whether or not it was reformatted.
          String formatted = Formatter.formatPrice(quickPriceValueEditText.getText().toString());
          if (formatted != null)
          {
            quickPriceValueEditText.setText(formatted);
          }
          quickPriceValueEditText.setError(null);
        }
        else
        {
          quickPriceValueEditText.setHint(R.string.zero_dollar);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        validatePriceField(quickPriceValueEditText);
      }
    });

    quickPriceBarcodeEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!StringsKt.isBlank(s.toString()))
        {
          quickPriceBarcodeEditText.setError(null);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        validateBarcode(quickPriceBarcodeEditText);
      }
    });

    builder.setView(quickItemView);

    // Left empty here; the real handler is attached to the button after show(), so tapping Save
    // with invalid input does not close the dialog.
    builder.setPositiveButton(R.string.save_item, (dlg, which)->{
    });
    builder.setNegativeButton(R.string.cancel, (dialog, which)->{
      dialog.dismiss();
    });

    final AlertDialog dialog = builder.create();
    dialog.show();
    // getButton returns the button only after show(). Setting its click listener replaces the
    // dialog's own dismissing handler, so only a successful save closes the dialog.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v->
      onDialogConfirm(quickNameEditText, quickPriceNameEditText, quickPriceValueEditText,
          addAsNewItem, barcodeLookupData, dialog, taxSwitch, quickPriceBarcodeEditText,
          existingItemAdapter, v)
    );
  }

  /**
   * Runs all four checks rather than stopping at the first, so every blank field is marked at
   * once.
   */
  private void validateAllFields(EditText quickNameEditText, EditText quickPriceNameEditText,
      EditText quickPriceBarcodeEditText, PreventCursorPositionEditText quickPriceValueEditText)
  {
    validateItemName(quickNameEditText);
    validateItemPrice(quickPriceNameEditText);
    validateBarcode(quickPriceBarcodeEditText);
    validatePriceField(quickPriceValueEditText);
  }

  /**
   * Shows a wait dialog while the lookup runs. A null response opens the entry dialog with no
   * prefilled data, so the user types everything in.
   */
  private void lookupBarcode(final String barcode, boolean addAsNewItem)
  {
    BarcodeLookupTask task = new BarcodeLookupTask(barcode, new TaskCallBackWithResponse()
    {
      @Override
      public void handleResponse(Object taskResponse)
      {
        BarcodeLookUpData resultData = null;

        if (taskResponse != null)
        {
          resultData = (BarcodeLookUpData)taskResponse;
        }

        showItemEntryDialog(barcode, addAsNewItem, resultData);
      }

      @Override
      public void taskCancelled()
      {
        TaskCallBackWithResponse.super.taskCancelled();
      }

      @Override
      public void taskComplete()
      {
        dismissDialogOnUi();
      }

      @Override
      public void taskStart()
      {
        activity.showProgressDialog(activity.getString(R.string.please_wait));
      }
    });
    task.execute();
  }

  /**
   * Like the other validators, it only sets an error on blank input; the text watchers clear it.
   */
  private void validateItemName(EditText quickNameEditText)
  {
    if (StringsKt.isBlank(quickNameEditText.getText()))
    {
      quickNameEditText.setError(activity.getString(R.string.error_item_name_empty));
    }
  }

  private void validateBarcode(EditText quickPriceBarcodeEditText)
  {
    if (StringsKt.isBlank(quickPriceBarcodeEditText.getText()))
    {
      quickPriceBarcodeEditText.setError(activity.getString(R.string.barcode_empty_error));
    }
  }

  private void validateItemPrice(EditText quickPriceNameEditText)
  {
    if (StringsKt.isBlank(quickPriceNameEditText.getText()))
    {
      quickPriceNameEditText.setError(activity.getString(R.string.empty_item_price));
    }
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Uses the inventory primary key as the stable row id.
    return items.get(position).getPk();
  }

  /**
   * A view is inflated only when no recycled view is passed in; every view, new or reused, is
   * fully rebound.
   */
  @Override
  public View getView(int position, View layoutView, ViewGroup parent)
  {
    if (layoutView == null)
    {
      final LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
      layoutView = layoutInflater.inflate(R.layout.sell_item_grid, parent, false);
    }
    bindItemView(layoutView, position);
    return layoutView;
  }

  public void setBarcode(String barcode)
  {
    this.searchBarcode = barcode;
  }

  public void setIsSearchBarcode(boolean searchByBarcode)
  {
    this.searchByBarcode = searchByBarcode;
  }

  /**
   * The incoming results are copied into a new list before the swap is posted, and a null result
   * becomes an empty grid.
   */
  public void setSearchResult(List<InventoryItem> searchResult)
  {
    final List<InventoryItem> result = new ArrayList<>();

    if (searchResult != null)
    {
      result.addAll(searchResult);
    }

    activity.runOnUiThread(()->{
      items.clear();
      items.addAll(result);
      notifyDataSetChanged();
    });

    // The prompt needs barcode search on, an empty result, a non-empty barcode and a mode other
    // than SELL. An unknown barcode in SELL mode therefore just shows an empty grid.
    if (this.searchByBarcode &&
        result.size() == 0 &&
        !searchBarcode.isEmpty() &&
        searchMode != SearchMode.SELL)
    {
      // Takes the barcode now, so a later setBarcode call cannot change what the posted prompt
      // shows.
      final String barcode = searchBarcode;
      activity.runOnUiThread(()->promptAddBarcode(barcode));
    }
  }
}
