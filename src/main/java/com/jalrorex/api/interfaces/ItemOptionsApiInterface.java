/*
 * Declares local storage and server operations for option sets, their members, and the options
 * attached to sale items. Local calls report success as a boolean, while server calls (create,
 * update, upload-delete, create option) return an InventoryResponse. updateOptionSet and
 * createOptionOnServer also declare SSLPeerUnverifiedException, which is thrown when the TLS peer
 * cannot be verified. The bulkSync methods take DeltaSync record lists for sets, members and
 * options.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.model.DbOptionSetMembers;
import com.jalrorex.api.model.DbOptionSets;
import com.jalrorex.api.model.DbOptions;
import com.jalrorex.api.model.DbSaleItem;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.ReceiptItemModifiers;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.inventory.InventoryResponse;
import com.jalrorex.domain.settings.DeltaSync;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public interface ItemOptionsApiInterface {
    boolean isOptionSetNameExist(String name);
    boolean removeOptionSetFromItem(DbSaleItem item, DbOptionSets optionSets);

    boolean saveOptionSetsToItem(DbSaleItem item, List<DbOptionSets> optionSets);
    ArrayList<DbOptionSets> getOptionSetsForItem(InventoryItem item);
    boolean commitOptionSet(DbOptionSets savedOptionSet);
    /**
     * Returns a boolean, while uploadDeleteOptionSet below returns an InventoryResponse for the
     * same option set type.
     */
    boolean deleteDbItemOptionSet(DbOptionSets optionSet);
    /**
     * Members to add and to delete are passed together, so one call carries both changes for the
     * set.
     */
    InventoryResponse updateOptionSet(DbOptionSets optionSet, ArrayList<DbOptionSetMembers> membersToAdd, ArrayList<DbOptionSetMembers> membersToDelete) throws SSLPeerUnverifiedException;
     ArrayList<DbSaleItem> getItemsForOptionSet(DbOptionSets dbOptionSets);
     DbOptionSetMembers getOptionSetMemberByReceiptItemModifiers(ReceiptItemModifiers modifiers);
     /**
      * Looks up a member by nabPk and price; the next method looks it up by nabPk alone.
      */
     DbOptionSetMembers getOptionSetMemberByOptionNabPkAndPrice(long nabPk, Money price);
     DbOptionSetMembers getOptionSetMemberByOptionNabPk(long nabPK);
void deleteDisabledOptionSets();
 DbOptionSets getOptionSetById(long mOptionSetId);
 ArrayList<DbOptionSetMembers> getOptionSetMembersForOptionSet(DbOptionSets optionSet);
InventoryResponse uploadDeleteOptionSet(DbOptionSets optionSet);
    InventoryResponse createOptionSet(String name, boolean showAsModifier, ArrayList<DbOptionSetMembers> membersToAdd);
    void disableAllOptionSets();
    InventoryResponse createOptionOnServer(DbOptions itemOption) throws SSLPeerUnverifiedException;
    DbOptionSets getOptionSetByNabPk(long optionSetNabPK);
    void bulkSyncItemOptionSetMembers(List<DeltaSync.ItemOptionSetMember> itemOptionSetMembersToSync);
    void bulkSyncItemOptionSets(List<DeltaSync.ItemOptionSet> itemOptionSetsToSync);

    void bulkSyncItemOptions(List<DeltaSync.ItemOption> itemOptionsToSync);

    void createDbOptionSets(DbOptionSets dbOptionSets);


    /**
     * The only member of this interface marked Nullable; the others carry no nullness annotation.
     */
    @Nullable
    List<DbOptionSets> getAllOptionSets();
}
