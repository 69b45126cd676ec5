/*
 * Callback that turns a received report payload into the reply bytes sent back.
 */
package app.ecr.protocol;

public abstract interface ReportHandler {
    byte[] process(byte[] data);
}
