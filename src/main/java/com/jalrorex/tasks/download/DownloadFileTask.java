/*
 * Downloads a URL with an HTTP GET into a named file under a directory, publishing percentage
 * progress and then a Boolean success flag to an optional progress callback. The directory is
 * created if needed and an existing file of the same name is deleted first. Bytes are copied in 1
 * KB chunks, and any exception turns into a false result rather than a cancelled task.
 */
package com.jalrorex.tasks.download;

import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallbackWithProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends
    NabAsyncTask<String, Integer, Boolean> {
  private static final String TAG = "DownloadFileTask";
  private TaskCallbackWithProgress progressCallBack;
  private String url;
  private String fileName;
  private String directory;

  public DownloadFileTask(String url, String directory, String
      fileName, TaskCallbackWithProgress progressCallBack) {
    this.url = url;
    this.fileName = fileName;
    this.progressCallBack = progressCallBack;
    this.directory = directory;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    TaskCallBack startCallBack = this.progressCallBack;
    if (startCallBack != null) {
      startCallBack.taskStart();
    }
  }

  @Override
  protected Boolean doInNabAppBackground() throws Exception {
    try {
      URL url = new URL(this.url);
      HttpURLConnection connection = (HttpURLConnection) url
          .openConnection();
      connection.setRequestMethod("GET");
      connection.connect();
      File directoryFile = new File(directory);
      directoryFile.mkdirs();
      File outputFile = new File(directoryFile, fileName);
      if (outputFile.exists()) {
        outputFile.delete();
      }
      InputStream input = connection.getInputStream();
      // getContentLength returns -1 when the server sends no length, and in that case no progress
      // is published.
      int totalFileSize = connection.getContentLength();
      byte[] data = new byte[1024];
      FileOutputStream output = new FileOutputStream(outputFile);
      long total = 0;
      int count;
      int lastProgress = 0;
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
        total += count;
        if (totalFileSize > 0) { // only if total length is known
          // With a 10,000 byte file, a first 1024 byte read gives 1024 * 100 / 10000 = 10, which
          // is published because it is at least 2 above the last value of 0; total is a long, so
          // the product does not overflow on large files.
          int progress = (int) (total * 100 / totalFileSize);
          if (progress - lastProgress >= 2) { // only update 50
            // times to
            // avoid UI
            // overkill
            publishProgress(progress);
            lastProgress = progress;
          }
        }
      }
      output.close();
      input.close();
      return true;
    } catch (Exception e) {
      e.toString();
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // taskComplete comes before handleResponse with the Boolean result, and the callback is then
    // cleared so no later events reach it.
    TaskCallBack completeCallBack = this.progressCallBack;
    if (completeCallBack != null) {
      completeCallBack.taskComplete();
      progressCallBack.handleResponse(result);
      progressCallBack = null;
    }
  }

  @Override
  protected void onProgressUpdate( Integer... progress) {
    super.onProgressUpdate(progress);
    if (progressCallBack != null) {
      // Each publishProgress call passes a single value, so only the first element is read.
      progressCallBack.taskProgressUpdate(progress[0]);
    }
  }
}
