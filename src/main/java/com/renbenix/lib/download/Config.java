/*
 * Holds a download's URL, target path, file name, optional checksum and tag, and carries them
 * between Android components as a Parcelable. writeToParcel and the private parcel constructor
 * must handle the five strings in the same order: url, filePath, fileName, checksum, tag. equals
 * and hashCode use all five fields, but only checksum is null-checked; the other four are
 * dereferenced directly.
 */
package com.renbenix.lib.download;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    protected String url = null;
    protected String filePath = null;
    protected String fileName = null;
    protected String checksum = null;
    protected String tag = null;

    /**
     * Rebuilds instances through the private parcel constructor; newArray only allocates an array
     * of the requested size.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    private Config(Parcel source) {
        url = source.readString();
        filePath = source.readString();
        fileName = source.readString();
        checksum = source.readString();
        tag = source.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Config)) return false;

        Config config = (Config) o;

        if (!url.equals(config.url)) return false;
        if (!fileName.equals(config.fileName)) return false;
        if (!tag.equals(config.tag)) return false;
        // Two null checksums count as equal.
        if (checksum != null ? !checksum.equals(config.checksum) : config.checksum != null) return false;
        return filePath.equals(config.filePath);

    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = 31 * result + filePath.hashCode();
        result = 31 * result + fileName.hashCode();
        // A null checksum adds 0, which keeps hashing consistent with equals.
        result = 31 * result + (checksum != null ? checksum.hashCode() : 0);
        result = 31 * result + tag.hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(checksum);
        dest.writeString(tag);
    }
}
