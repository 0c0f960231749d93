/*
 * Holds one audio item (id, title, text, audio URL and image URL) as a mutable bean that
 * implements MediaAudio and can be passed in a Parcel. writeToParcel and the Parcel constructor
 * handle the five strings in one fixed order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.tallevel.grdroid.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevel.grdroid.log.Log;

public class Audio implements MediaAudio, Parcelable {

    private String id;
    private String title;
    private String text;
    private String urlAudio;
    private String urlImage;

    public Audio() {
    }

    public Audio(String id, String title, String text, String urlAudio, String urlImage) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.urlAudio = urlAudio;
        this.urlImage = urlImage;
    }

    public Audio(MediaAudio audio) {
        id = audio.getId();
        title = audio.getTitle();
        text = audio.getText();
        urlImage = audio.getUrlImage();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: id, title, text,
     * urlAudio, urlImage. Reordering either side shifts every value into the wrong field.
     */
    public Audio(Parcel source) {
        id = source.readString();
        title = source.readString();
        text = source.readString();
        urlAudio = source.readString();
        urlImage = source.readString();
    }

    public static Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {

        public Audio createFromParcel(Parcel in) {
            // Any exception while reading is logged and produces an empty Audio with all fields
            // null, instead of propagating.
            try {
                return new Audio(in);
            } catch (Exception e) {
                Log.e("Audio", "createFromParcel() " + e.getMessage());
                return new Audio();
            }
        }

        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };


    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(urlAudio);
        dest.writeString(urlImage);
    }

}
