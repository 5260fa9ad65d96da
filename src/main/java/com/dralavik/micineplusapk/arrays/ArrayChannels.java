/*
 * Holds one channel's id, name, logo URL and category. ChannelsAdapter shows these in a row, and
 * its search filter matches the category.
 */
package com.dralavik.micineplusapk.arrays;

public class ArrayChannels {

    private String mChannelId;
    private String mChannelName;
    private String mChannelLogo;
    private String mChannelCategory;
    public ArrayChannels(String ChannelId, String ChannelName, String ChannelLogo, String ChannelCategory) {
        mChannelId = ChannelId;
        mChannelName = ChannelName;
        mChannelLogo = ChannelLogo;
        mChannelCategory = ChannelCategory;
    }

    public String getChannelId() {
        return mChannelId;
    }
    public String getChannelName() {
        return mChannelName;
    }
    /**
     * The logo value is a URL string that ChannelsAdapter passes to Picasso to load.
     */
    public String getChannelLogo() { return mChannelLogo; }
    public String getChannelCategory() { return mChannelCategory; }
}
