/*
 * Shows folder entries from a BucketLoader in a grid and hands the tapped one to the host
 * activity, which must implement OnBucketSelectedListener. The instance is retained across
 * configuration changes and reuses its inflated root view. Each new view gets a fresh adapter and
 * starts the loader, and the view's teardown destroys the loader. When loading finishes, either
 * the grid or a no-images text is shown depending on whether any folder came back.
 */
package com.jalrorex.imagechooser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrorex.imagechooser.BucketEntry;
import com.jalrorex.imagechooser.BucketLoader;
import com.jalrorex.imagechooser.R;
import com.jalrorex.imagechooser.adapter.BucketGridAdapter;

import java.util.ArrayList;

public class BucketImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<BucketEntry>> {
    public interface OnBucketSelectedListener {
        public void onBucketSelected(BucketEntry entry);
    }

    private static final int BUCKET_LOADER_ID = 2;
    private GridView gridView;
    private TextView emptyView;
    private View rootView;
    private BucketGridAdapter adapter;
    private OnBucketSelectedListener listener;

    public BucketImageFragment() {
        // Retained so the fragment object, including rootView, survives activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message if the host does not implement the listener.
            listener = (OnBucketSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBucketSelectedListener");
        }
    }

    @Override
    public Loader<ArrayList<BucketEntry>> onCreateLoader(int id, Bundle args) {
        return new BucketLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_grid_layout_media_chooser, parent, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches initLoader in onViewCreated, so the next view creation starts a new load into
        // its new adapter.
        getLoaderManager().destroyLoader(BUCKET_LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<BucketEntry>> loader) {
        adapter.clear();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<BucketEntry>> loader, ArrayList<BucketEntry> data) {
        // Appends to the adapter; the check below shows the empty text when no folders came back.
        adapter.addAll(data);
        String.valueOf(adapter.getCount());
        if (adapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh empty adapter per view; only onLoadFinished fills it.
        adapter = new BucketGridAdapter(getActivity(), 0, new ArrayList<BucketEntry>());
        emptyView = (TextView) rootView.findViewById(R.id.noImagesFoundTextView);
        gridView = (GridView) rootView.findViewById(R.id.gridViewFromMediaChooser);
        gridView.setFastScrollEnabled(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BucketEntry entry = (BucketEntry) parent.getItemAtPosition(position);
                if (listener != null) {
                    listener.onBucketSelected(entry);
                    Intent resultData = new Intent();
                    // The host is notified first, then the activity is given an OK result with an
                    // empty intent.
                    getActivity().setResult(Activity.RESULT_OK, resultData);
                }
            }
        });
        getLoaderManager().initLoader(BUCKET_LOADER_ID, null, this);
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    public void setOnBucketSelectedListener(OnBucketSelectedListener listener) {
        this.listener = listener;
    }
}
