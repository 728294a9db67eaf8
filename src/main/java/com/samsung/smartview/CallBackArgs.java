package com.samsung.smartview;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * class CallBackArgs define for callback operation period.
 */
public class CallBackArgs implements Parcelable
{
    /**
     * Public, mutable fields. Their declaration order is also the order used in the Parcel.
     */
    public int _param1;
    public int _param2;
    public String _param3;
    public byte[] _param4;

    /**
     * 
     * @param param1
     *            param1
     * @param param2
     *            param2
     * @param param3
     *            param3
     * @param param4
     *            param4
     */
    public CallBackArgs(int param1, int param2, String param3, byte[] param4)
    {
        _param1 = param1;
        _param2 = param2;
        _param3 = param3;
        // The array is stored as given, not copied.
        _param4 = param4;
    }

    /**
     * 
     * @param in
     *            in
     */
    public CallBackArgs(Parcel in)
    {
        readFromParcel(in);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is the parcel format. readFromParcel reads int, int, string, byte array in
        // this same sequence, and reordering either side misreads every field after the change.
        dest.writeInt(_param1);
        dest.writeInt(_param2);
        dest.writeString(_param3);
        dest.writeByteArray(_param4);
    }

    /*
     * Reads the fields in the order writeToParcel wrote them
     */
    private void readFromParcel(Parcel in)
    {
        _param1 = in.readInt();
        _param2 = in.readInt();
        _param3 = in.readString();
        // createByteArray gives null when null was written, so a null array round-trips.
        _param4 = in.createByteArray();
    }

    /*
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<CallBackArgs> CREATOR = new Parcelable.Creator<CallBackArgs>()
    {
        /*
         * (non-Javadoc)
         * 
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public CallBackArgs createFromParcel(Parcel in)
        {
            return new CallBackArgs(in);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public CallBackArgs[] newArray(int size)
        {
            return new CallBackArgs[size];
        }
    };
}
