/*
 * Callback contract for a card reader's startup configuration, reporting start and completion of
 * the whole run, start and completion of each named file, and separate install and download
 * progress values.
 */
package com.jalrorex.reader;

import org.jetbrains.annotations.NotNull;

public interface CardReaderStartupConfigListener {
   void onStartupConfigStarted();

   /**
    * Error and message are both non-null, so a success still carries an error value; NoError
    * serves that case.
    */
   void onStartupConfigComplete(boolean success, @NotNull StartupConfigError error, @NotNull String message);

   void onStartupConfigFileStart(@NotNull String fileName);

   void onStartupConfigFileComplete();

   void onStartupConfigProgressInstall(int progress);

   void onStartupConfigProgressDownload(int progress);
}
