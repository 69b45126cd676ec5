package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * An image kept by the app (a signature, a logo, a sale item picture): the path of its file, or a
 * "nab://" cache key, the image bytes when they are kept in the row, and the server id of the
 * image when it has one.
 */
@DatabaseTable(tableName = "multimedia_items")
public class DbMultimediaItem extends HasPk {
    @DatabaseField
    protected String _file_path;
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    protected byte[] _byte_array;

    public DbMultimediaItem() {
    }

    public DbMultimediaItem(String filePath) {
        _file_path = filePath;
    }

    /** A new, unsaved row for the same image as other (none when other is null). */
    public DbMultimediaItem(@Nullable DbMultimediaItem other) {
        if (other != null) {
            _file_path = other._file_path;
            _nab_pk = other._nab_pk;
            // The byte array is shared, not copied: changing its contents changes the image of
            // other as well.
            _byte_array = other._byte_array;
        }
    }

    public String getFilePath() {
        return _file_path;
    }

    /** Tells whether the path changed. */
    public boolean setFilePath(String filePath) {
        // Objects.equals treats two nulls as equal, so setting null on a null path reports no
        // change.
        if (Objects.equals(_file_path, filePath)) return false;
        _file_path = filePath;
        return true;
    }

    @Nullable
    public byte[] get_byte_array() {
        return _byte_array;
    }

    public void set_byte_array(@Nullable byte[] bytes) {
        _byte_array = bytes;
    }

    public long getNabPk() {
        return _nab_pk;
    }

    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }

    /** The same image: same file path and server id. */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DbMultimediaItem)) return false;
        DbMultimediaItem item = (DbMultimediaItem) other;
        // The bytes and the local pk are left out, so a copy made by the copy constructor equals
        // its source.
        return _nab_pk == item._nab_pk && Objects.equals(_file_path, item._file_path);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike.
        return Objects.hash(_file_path, _nab_pk);
    }
}
