package no.calvadex.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The password the user entered to restore another install's tickets, returned by the
 * authentication dialog as a Parcelable extra.
 */
public class Authentication implements Parcelable {
    public static final Creator<Authentication> CREATOR = new Creator<Authentication>() {
        @Override
        public Authentication createFromParcel(Parcel in) {
            return new Authentication(in.readString());
        }

        @Override
        public Authentication[] newArray(int size) {
            return new Authentication[size];
        }
    };

    public final String password;

    public Authentication(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(password);
    }
}
