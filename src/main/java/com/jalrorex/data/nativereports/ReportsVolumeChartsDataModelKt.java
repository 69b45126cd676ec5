package com.jalrorex.data.nativereports;

import com.jalrorex.domain.reports.ReportsVolumeChartsEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReportsVolumeChartsDataModelKt {
    /**
     * Wraps the list alone; 6 is a mask marking the second and third arguments as unset, so their
     * defaults apply.
     */
    @NotNull
    public static final ReportsVolumeChartsDataModel mapToDataModel(@Nullable List<ReportsVolumeChartsEntryDataModel> list) {
        return new ReportsVolumeChartsDataModel(list, null, null, 6, null);
    }

    /**
     * Maps each entry to its domain form, keeping the order; a null or empty list gives an empty
     * list and never null.
     */
    @NotNull
    public static final List<ReportsVolumeChartsEntry> toDomain(@Nullable List<ReportsVolumeChartsEntryDataModel> list) {
        List result;
        if (list != null && !list.isEmpty()) {
            Iterable entries = (Iterable)list;
            // Sized to the list so the copy does not grow while it fills; 10 is only the default
            // when the size is unknown.
            Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10)));
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                ReportsVolumeChartsEntryDataModel entry = (ReportsVolumeChartsEntryDataModel)item;
                destination.add(entry.toDomain());
            }

            result = (List)destination;
        } else {
            result = CollectionsKt.emptyList();
        }

        return result;
    }
}
