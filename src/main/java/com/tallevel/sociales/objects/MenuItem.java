package com.tallevel.sociales.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the left menu: a section (TR) or a print-edition group (EI). It is Parcelable so the
 * EI list survives in the saved instance state.
 */
public class MenuItem implements Parcelable {

	private int id;
	private String name;
	private String url;

	public MenuItem() {
	}

	/**
	 * The fields are read in the same order writeToParcel writes them.
	 */
	private MenuItem(Parcel source) {
		// Adding a field means adding it here and in writeToParcel at the same position, or every
		// later value is read wrong.
		id = source.readInt();
		name = source.readString();
		url = source.readString();
	}

	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {

		public MenuItem createFromParcel(Parcel in) {
			return new MenuItem(in);
		}

		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 0 because the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(url);
	}
}
