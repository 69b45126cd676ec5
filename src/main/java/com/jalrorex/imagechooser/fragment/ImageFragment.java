/*
 * Shows the images of one folder in a grid, loaded for the bucketId argument by this package's
 * ImageLoader, a Loader distinct from the Universal Image Loader singleton the adapter uses. The
 * tapped image's Uri goes to the host, which must implement OnImageSelectedListener. Like the
 * folder fragment it is retained, reuses its root view, starts its loader when the view is created
 * and destroys it with the view.
 */
package com.jalrorex.imagechooser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrorex.imagechooser.ImageLoader;
import com.jalrorex.imagechooser.ImageModel;
import com.jalrorex.imagechooser.R;
import com.jalrorex.imagechooser.adapter.GridViewAdapter;

import java.util.ArrayList;

public class ImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<ImageModel>> {

    public interface OnImageSelectedListener {
        public void onImageSelected(Uri uri);
    }

    private static final int IMAGE_LOADER_ID = 1;

    private GridView gridView;
    private View rootView;
    private OnImageSelectedListener listener;
    private GridViewAdapter adapter;

    public ImageFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public Loader<ArrayList<ImageModel>> onCreateLoader(int id, Bundle args) {
        // Needs an arguments bundle with an int "bucketId", as the activity's onBucketSelected
        // sets; a missing key reads as 0.
        return new ImageLoader(getActivity(), getArguments().getInt("bucketId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once; later calls detach the retained view from its old parent before
            // returning it, since a view cannot have two parents.
            rootView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with initLoader in onViewCreated so each new view triggers a fresh load.
        getLoaderManager().destroyLoader(IMAGE_LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ImageModel>> loader) {
        adapter.clear();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ImageModel>> loader, ArrayList<ImageModel> data) {
        // No empty-state toggle here; an empty result leaves the grid blank.
        adapter.addAll(data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GridViewAdapter(getActivity(), 0, new ArrayList<ImageModel>());
        gridView = (GridView) rootView.findViewById(R.id.gridViewFromMediaChooser);
        gridView.setFastScrollEnabled(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageModel entry = (ImageModel) parent.getItemAtPosition(position);
                if (listener != null) {
                    listener.onImageSelected(entry.mUri);
                    Intent resultData = new Intent();
                    // The host is told first, then the activity result is set to OK with an empty
                    // intent.
                    getActivity().setResult(Activity.RESULT_OK, resultData);
                }
            }
        });
        getLoaderManager().initLoader(IMAGE_LOADER_ID, null, this);
    }
}
