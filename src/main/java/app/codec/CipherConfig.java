package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message pushed by the server, as DataChannel hands it to its listener: packet type, command
 * (subtype), flags (the packet id), payload and its length, and the slot it came on.
 */
public class CipherConfig implements Parcelable {
    public int requestCode;
    public int command;
    public int flags;
    public int length;
    public byte[] data;
    public byte sequence;

    public CipherConfig() { }

    protected CipherConfig(Parcel in) {
        requestCode = in.readInt();
        command = in.readInt();
        flags = in.readInt();
        length = in.readInt();
        data = in.createByteArray();
        sequence = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(command);
        dest.writeInt(this.flags);
        dest.writeInt(length);
        dest.writeByteArray(data);
        dest.writeByte(sequence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CipherConfig> CREATOR = new Creator<CipherConfig>() {
        @Override
        public CipherConfig createFromParcel(Parcel in) {
            return new CipherConfig(in);
        }

        @Override
        public CipherConfig[] newArray(int size) {
            return new CipherConfig[size];
        }
    };
}
