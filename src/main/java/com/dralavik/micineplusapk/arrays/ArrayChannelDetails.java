/*
 * Holds the playback settings of one channel option: stream URL, user-agent fields, DRM fields,
 * type, streaming type, EPG and a list of header maps. It is Parcelable, so it can be passed
 * between Android components. writeToParcel writes the eleven strings in a fixed order, then the
 * number of header maps and each map. The Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order, so a field added to one side must be added at the same position in
 * the other.
 */
package com.dralavik.micineplusapk.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArrayChannelDetails implements Parcelable {

    private String mChannelOptionName;
    private String mChannelName;
    private String mChannelUrl;
    private String mChannelUserAgentType;
    private String mChannelDrmStatus;
    private String mChannelDrmLicence;
    private String mChannelDrmKid;
    private String mChannelUserAgent;
    private String mChannelType;
    private String mChannelStreamingType;
    private String mChannelEpg;
    /**
     * Each element is its own String-to-String map, and the constructor stores the given list by
     * reference without copying it.
     */
    private List<HashMap<String, String>> headersChannel;
    public ArrayChannelDetails(String ChannelOptionName, String ChannelName, String ChannelUrl, String ChannelUserAgentType,
                               String ChannelDrmStatus, String ChannelDrmLicence, String ChannelDrmKid, String ChannelUserAgent,
                               String ChannelType, String ChannelStreamingType, String ChannelEpg, List<HashMap<String, String>> headers) {
        mChannelOptionName = ChannelOptionName;
        mChannelName = ChannelName;
        mChannelUrl = ChannelUrl;
        mChannelUserAgentType = ChannelUserAgentType;
        mChannelDrmStatus = ChannelDrmStatus;
        mChannelDrmLicence = ChannelDrmLicence;
        mChannelDrmKid = ChannelDrmKid;
        mChannelUserAgent = ChannelUserAgent;
        mChannelType = ChannelType;
        mChannelStreamingType = ChannelStreamingType;
        mChannelEpg = ChannelEpg;
        headersChannel = headers;
    }
    /**
     * The fields are read in the order writeToParcel wrote them, and a mismatch would shift every
     * later value into the wrong field.
     */
    protected ArrayChannelDetails(Parcel in) {
        mChannelOptionName = in.readString();
        mChannelName = in.readString();
        mChannelUrl = in.readString();
        mChannelUserAgentType = in.readString();
        mChannelDrmStatus = in.readString();
        mChannelDrmLicence = in.readString();
        mChannelDrmKid = in.readString();
        mChannelUserAgent = in.readString();
        mChannelType = in.readString();
        mChannelStreamingType = in.readString();
        mChannelEpg = in.readString();
        // This always gives a non-null list, empty when the stored count is zero, so an object
        // rebuilt from a parcel can be written out again.
        headersChannel = new ArrayList<>();
        // The count written first says how many maps follow. A count of 2, for example, reads two
        // maps and adds them in their written order.
        for (int count = in.readInt(); count > 0; count--) {
            HashMap<String, String> map = new HashMap<>();
            // Each map is filled from the next entries in the parcel, and the HashMap class loader
            // is passed for resolving the values.
            in.readMap(map, HashMap.class.getClassLoader());
            headersChannel.add(map);
        }
    }

    public String getChannelOptionName() {
        return mChannelOptionName;
    }
    public String getChannelName() {
        return mChannelName;
    }
    public String getChannelUrl() {
        return mChannelUrl;
    }
    public String getChannelUserAgentType() {
        return mChannelUserAgentType;
    }
    public String getChannelDrmStatus() {
        return mChannelDrmStatus;
    }
    public String getChannelDrmLicence() {
        return mChannelDrmLicence;
    }
    public String getChannelDrmKid() {
        return mChannelDrmKid;
    }
    public String getChannelUserAgent() {
        return mChannelUserAgent;
    }
    public String getChannelType() {
        return mChannelType;
    }
    public String getChannelStreamingType() {
        return mChannelStreamingType;
    }

    public String getChannelEpg() {
        return mChannelEpg;
    }
    public List<HashMap<String, String>> getHeadersChannel() {
        return headersChannel;
    }

    /**
     * This replaces the list by reference. The list must be non-null by the time writeToParcel
     * runs.
     */
    public void setHeadersChannel(List<HashMap<String, String>> headersChannel) {
        this.headersChannel = headersChannel;
    }

    public static final Creator<ArrayChannelDetails> CREATOR = new Creator<ArrayChannelDetails>() {
        @Override
        public ArrayChannelDetails createFromParcel(Parcel in) {
            return new ArrayChannelDetails(in);
        }

        @Override
        public ArrayChannelDetails[] newArray(int size) {
            return new ArrayChannelDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing with file descriptors is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannelOptionName);
        dest.writeString(mChannelName);
        dest.writeString(mChannelUrl);
        dest.writeString(mChannelUserAgentType);
        dest.writeString(mChannelDrmStatus);
        dest.writeString(mChannelDrmLicence);
        dest.writeString(mChannelDrmKid);
        dest.writeString(mChannelUserAgent);
        dest.writeString(mChannelType);
        dest.writeString(mChannelStreamingType);
        dest.writeString(mChannelEpg);
        // headersChannel must not be null here, since size() is called on it. The count tells the
        // reading side how many maps to read.
        dest.writeInt(headersChannel.size());
        for (HashMap<String, String> map : headersChannel) {
            dest.writeMap(map);
        }
    }
}
