/*
 * Callbacks a list screen receives: a click or a selection at an item position, and scroll events
 * that carry the RecyclerView, its linear layout manager and a scrolled flag.
 */
package com.jalrorex.paengine.interfaces;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.Nullable;

public interface IListUI {

    void onItemClicked(@Nullable View view, int position);

    void onItemSelected(@Nullable View view, int position, boolean isUserSelected);

    void onListScrolled(@Nullable RecyclerView recyclerView, @Nullable LinearLayoutManager linearLayoutManager, boolean isContentScrolled);
}
