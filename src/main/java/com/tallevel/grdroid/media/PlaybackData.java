/*
 * Holds one snapshot of playback, shared between the controls fragment and the service's
 * broadcasts: the playlist, the current index, a numeric state and times in milliseconds. It also
 * provides helpers that work out which controls apply. It travels as a Parcelable whose parcel
 * holds the index, current time, total time and list in that order. The state field is not
 * written, so an unparcelled copy starts in state 0.
 */
package com.tallevel.grdroid.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevel.grdroid.log.Log;

import java.util.ArrayList;

public class PlaybackData implements Parcelable {
    private final static String TAG = "PlaybackData";
    private int state;
    private int currentTime;
    private int totalTime;
    private int currentIndex;
    private ArrayList<Audio> lstAudios;

    /**
     * Any exception while reading returns an empty PlaybackData, with a null playlist, instead of
     * propagating.
     */
    public static Parcelable.Creator<PlaybackData> CREATOR = new Parcelable.Creator<PlaybackData>() {
        @Override
        public PlaybackData createFromParcel(Parcel in) {
            try {
                return new PlaybackData(in);
            } catch (Exception ex) {
                Log.e(TAG, "createFromParcel() " + ex.getMessage());
            }
            return new PlaybackData();
        }

        @Override
        public PlaybackData[] newArray(int size) {
            return new PlaybackData[size];
        }
    };

    /**
     * Compares only getUrlAudio, position by position, and treats null on either side as
     * different, so two null lists do not match. For example, [a,b] against [a,b] is true, but
     * [a,b] against [b,a] is false.
     */
    public static boolean verifySamePlaylist(ArrayList<Audio> l1, ArrayList<Audio> l2) {
        if (l1 == null || l2 == null || l1.size() != l2.size()) {
            return false;
        }
        for (int i = 0; i < l1.size(); i++) {
            if (!l1.get(i).getUrlAudio().equals(l2.get(i).getUrlAudio())) {
                return false;
            }
        }
        return true;
    }

    public int getPlaylistSize() {
        return lstAudios != null ? lstAudios.size() : 0;
    }

    public Audio getCurrentAudio() {
        return lstAudios != null ? lstAudios.get(currentIndex) : null;
    }

    /**
     * Needs at least two audios and an index above 0; with 3 audios, index 2 can skip back but not
     * forward.
     */
    public boolean canSkipPrev() {
        return (lstAudios != null && lstAudios.size() > 1) && currentIndex > 0;
    }

    public boolean canSkipNext() {
        return (lstAudios != null && lstAudios.size() > 1) && currentIndex < lstAudios.size() - 1;
    }

    public boolean hasActiveState() {
        // States 2 through 5 count as an active playback session
        return state >= 2 && state <= 5;
    }

    public boolean isState(int state) {
        return this.state == state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<Audio> getLstAudios() {
        return lstAudios;
    }

    public void setLstAudios(ArrayList<Audio> lstAudios) {
        this.lstAudios = lstAudios;
    }

    public PlaybackData() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either side means
     * changing both. The list is never null after reading.
     */
    public PlaybackData(Parcel in) {
        currentIndex = in.readInt();
        currentTime = in.readInt();
        totalTime = in.readInt();
        lstAudios = new ArrayList<>();
        in.readList(lstAudios, Audio.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentIndex);
        dest.writeInt(currentTime);
        dest.writeInt(totalTime);
        dest.writeList(lstAudios);
    }
}
