/*
 * Lets the user pick a folder and then an image, copies that image to the output location the
 * caller passed in, and returns the picked URI. onCreate shows the folder list as the first back
 * stack entry, and choosing a folder stacks the image list on top, so two entries mean images are
 * showing. Picking an image starts a background copy that shows a blocking spinner and finishes
 * the activity when the copy is done. The toolbar camera action hands off to the in-app camera
 * with the same output location.
 */
package com.jalrorex.util.image;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.imagechooser.BucketEntry;
import com.jalrorex.imagechooser.R;
import com.jalrorex.imagechooser.TaskCallBack;
import com.jalrorex.imagechooser.fragment.BucketImageFragment;
import com.jalrorex.imagechooser.fragment.ImageFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CustomBucketHomeFragmentActivity extends AppCompatActivity implements BucketImageFragment.OnBucketSelectedListener, ImageFragment.OnImageSelectedListener, TaskCallBack, MenuProvider {

    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent in onCreate; both image selection and the camera action
     * depend on it being set.
     */
    private Uri outputUri;
    private MaterialToolbar toolbar;

    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss the spinner while the copy is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void killDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                NABLog.e(e);
            }
        }
    }

    @Override
    public void taskStart() {
        showDialog();
    }

    private void onNavigationClick() {
        // More than one entry means the image list sits over the folder list, so popping returns
        // to the folders.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            toolbar.setTitle(R.string.select_folder);
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // On the folder list, navigating back closes the picker and reports cancellation.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While an image list is showing only the custom navigation runs; on the folder list the
        // default back handling runs first and then the custom navigation finishes the picker.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            onNavigationClick();
            return;
        }
        super.onBackPressed();
        onNavigationClick();
    }

    @Override
    public void taskComplete() {
        killDialog();
        finish();
    }

    @Override
    public void onBucketSelected(BucketEntry bucketEntry) {
        Bundle extras = new Bundle();
        extras.putInt("bucketId", bucketEntry.mBucketId);
        Fragment imageFragment = new ImageFragment();
        imageFragment.setArguments(extras);
        // Added rather than replaced and put on the back stack, so the folder list stays
        // underneath and back navigation can pop to it.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutImageChooser, imageFragment).addToBackStack("images").commit();
        toolbar.setTitle(R.string.select_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ban.card.payanywhere.R.layout.activity_home_media_chooser_custom);
        toolbar = findViewById(R.id.toolbar);
        toolbar.addMenuProvider(this);
        toolbar.setTitle(R.string.select_folder);
        toolbar.setNavigationIcon(ban.card.payanywhere.R.drawable.back_darkblue);
        toolbar.setNavigationOnClickListener(v -> onToolbarNavigationClick(v));
        Intent intent = getIntent();
        outputUri = intent.getParcelableExtra("IMAGE_OUTPUT_LOCATION");
        // A folder list restored from an earlier instance is removed first, so only the new one
        // added below is shown.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment next : fragments) {
            if (next instanceof BucketImageFragment) {
                getSupportFragmentManager().beginTransaction().remove(next).commitNow();
                break;
            }
        }
        Fragment fragment = new BucketImageFragment();
        // Putting the folder list on the back stack makes it the first entry, which the navigation
        // count checks rely on.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutImageChooser, fragment).addToBackStack("buckets").commit();
    }

    @Override
    public void onImageSelected(Uri uri) {
        // The copy runs in the background; the result set next is already OK with the picked URI,
        // and the task changes it to canceled if the copy fails.
        new CopyImageTask(new File(uri.getPath()), new File(outputUri.getPath()), this).execute();
        Intent returnIntent = new Intent();
        returnIntent.setData(uri);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.actionbar_chooseimage, menu);
    }

    private void onToolbarNavigationClick(View v) {
        onNavigationClick();
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_camera) {
            // This result code is set before the camera opens and stays in effect if the activity
            // finishes without setting another.
            setResult(500);
            ImageHandler.startCamera(this, outputUri);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Copies the source file to the target, with the callback's start and complete calls before
     * and after the work.
     */
    private class CopyImageTask extends AsyncTask<Void, Void, Void> {
        private File sourceFile;
        private File targetFile;
        private TaskCallBack callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the copy, so the spinner is showing while the file is
            // written.
            callback.taskStart();
        }

        private CopyImageTask(File source, File target, TaskCallBack callback) {
            sourceFile = source;
            targetFile = target;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When the source and target are the same file the copy is skipped, so the target is
            // never opened for writing over its own source.
            if (!sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                try (InputStream in = new FileInputStream(sourceFile); //This is for Reading
                     OutputStream out = new FileOutputStream(targetFile)) { //This is for Writing
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies 1 KB at a time until read returns -1; a failed copy is logged and
                    // cancels the result, and the task still completes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    NABLog.e(e);
                    setResult(RESULT_CANCELED);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Completion dismisses the spinner and finishes the activity whether or not the copy
            // succeeded.
            callback.taskComplete();
            super.onPostExecute(aVoid);
        }
    }
}
