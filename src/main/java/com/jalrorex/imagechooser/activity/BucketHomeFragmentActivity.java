/*
 * Runs a two-step picker: a folder grid first, then an image grid for the chosen folder added on
 * top of it in the same container. Picking an image sets an OK result carrying its Uri and copies
 * that file to the IMAGE_OUTPUT_LOCATION path on a background task. The activity finishes when the
 * copy ends, with a blocking spinner shown meanwhile. Back and Up pop the image grid when it is
 * showing and otherwise cancel, and the camera item returns code 500.
 */
package com.jalrorex.imagechooser.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

public class BucketHomeFragmentActivity extends AppCompatActivity implements BucketImageFragment.OnBucketSelectedListener,
        ImageFragment.OnImageSelectedListener, TaskCallBack {
    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    /**
     * Copy destination read from the launching intent; onImageSelected takes its path, so a caller
     * that lets the user reach an image must supply it.
     */
    private Uri imageOutputLocation;

    /**
     * An IllegalArgumentException from dismiss is only logged, so taskComplete still reaches
     * finish().
     */
    private void killDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot back out while the copy runs; only killDialog removes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The folder grid is the first back-stack entry from onCreate, so a count above 1 means
        // the image grid is on top; popping it returns to folders, otherwise the picker is
        // cancelled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionBar.setTitle(R.string.select_folder);
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBucketSelected(BucketEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putInt("bucketId", entry.mBucketId);
        Fragment selectedBucket = new ImageFragment();
        selectedBucket.setArguments(bundle);
        // add rather than replace keeps the folder fragment underneath, so popping the "images"
        // entry shows it again.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutImageChooser, selectedBucket)
                .addToBackStack("images").commit();
        actionBar.setTitle(R.string.select_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_media_chooser);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.select_folder);
        imageOutputLocation = (Uri) getIntent().getParcelableExtra("IMAGE_OUTPUT_LOCATION");
        BucketImageFragment fragment = new BucketImageFragment();
        // Committed to the back stack as "buckets" so the count checks in onBackPressed and the Up
        // handler start from 1.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutImageChooser, fragment)
                .addToBackStack("buckets").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_chooseimage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onImageSelected(Uri uri) {

        Intent resultData = new Intent();
        resultData.setData(uri);
        // The OK result is set before the copy starts; the task downgrades it to RESULT_CANCELED
        // if copying fails.
        setResult(RESULT_OK, resultData);
        new BucketCopyTask(new File(uri.getPath()), new File(imageOutputLocation.getPath()), this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // The Up arrow follows the same rule as onBackPressed.
        if (id == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
                actionBar.setTitle(R.string.select_folder);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        if (id == R.id.action_camera) {
            // Result code telling the caller to open the camera instead
            setResult(500);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void taskComplete() {
        // Runs from onPostExecute whether or not the copy succeeded, so the activity closes with
        // whichever result was set last.
        killDialog();
        finish();
    }

    @Override
    public void taskStart() {
        showDialog();
    }

    /**
     * Copies sourceFile to destFile off the main thread, reporting start and end through the
     * callback, which here is the activity.
     */
    private class BucketCopyTask extends AsyncTask<Void, Void, Void> {

        private File sourceFile;
        private File destFile;
        private TaskCallBack callback;

        private BucketCopyTask(File sourceFile, File destFile, TaskCallBack callback) {
            this.sourceFile = sourceFile;
            this.destFile = destFile;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.taskStart();
        }

        @Override
        protected Void doInBackground(Void... params) {
            InputStream in;
            try {
                in = new FileInputStream(sourceFile);
                OutputStream out = new FileOutputStream(destFile);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of file, ending the loop; a 2500-byte file is written as
                // 1024, 1024 and 452 bytes.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.taskComplete();
            super.onPostExecute(result);
        }
    }
}
