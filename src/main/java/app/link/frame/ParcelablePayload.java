package app.link.frame;

import android.os.Parcel;

/**
 * Byte payload with an explicit length, carried through a Parcel.
 */
public class ParcelablePayload implements android.os.Parcelable {

	// fields	
	byte[] payload;
	int length;

	// constructor
	public ParcelablePayload() {
		payload = null;
		length = 0;
	}

	private ParcelablePayload(Parcel in) {
		readFromParcel(in);
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getLength() {
		return length;
	}
	
	/**
	 * Must read in writeToParcel's order: the int length first, then the array. The array is sized
	 * from its own stored length, so a null array comes back as null.
	 */
	public void readFromParcel(Parcel in) {
		length = in.readInt();
		payload = in.createByteArray();
	}

	/**
	 * Copies the first dataSize bytes; srcPayload must hold at least that many.
	 */
	public void setPayload(byte[] srcPayload, int dataSize) {
		this.length = dataSize;
		payload = new byte[length];
		
		for (int i = 0; i < length; i++) {
			payload[i] = srcPayload[i];
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(length);
		out.writeByteArray(payload);
	}

	public static final android.os.Parcelable.Creator<ParcelablePayload> CREATOR = new android.os.Parcelable.Creator<ParcelablePayload>() {
		@Override
		public ParcelablePayload createFromParcel(Parcel in) {
			return new ParcelablePayload(in);
		}

		@Override
		public ParcelablePayload[] newArray(int size) {
			return new ParcelablePayload[size];
		}
	};
}
