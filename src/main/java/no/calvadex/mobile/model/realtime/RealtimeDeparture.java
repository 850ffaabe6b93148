package no.calvadex.mobile.model.realtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A realtime departure as handed to the disruption sheet: the texts of its disruption messages. */
public class RealtimeDeparture implements Parcelable {
    public static final Creator<RealtimeDeparture> CREATOR = new Creator<RealtimeDeparture>() {
        @Override
        public RealtimeDeparture createFromParcel(Parcel in) {
            return new RealtimeDeparture(in.createStringArrayList());
        }

        @Override
        public RealtimeDeparture[] newArray(int size) {
            return new RealtimeDeparture[size];
        }
    };

    public final List<String> situations;

    public RealtimeDeparture(List<String> situations) {
        this.situations = new ArrayList<>(situations);
    }

    /** The arguments key a departure is stored under. */
    public static String getKey() {
        return "RealtimeDeparture";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(situations);
    }
}
