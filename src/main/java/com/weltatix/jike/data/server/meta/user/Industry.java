/*
 * A Parcelable node of a tree: each level holds its children, and parceling recurses through them,
 * so a whole subtree travels in one Parcel.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the industry tree a profile picks from; a level without children is a last level
 * and can be saved.
 */
@Keep
public class Industry extends ClientItem {

    public int id;
    public String name;
    public List<Industry> children = new ArrayList<>();

    public Industry() {
    }

    public boolean isLastLevel() {
        // A null list also counts as having no children.
        return children == null || children.isEmpty();
    }

    protected Industry(Parcel in) {
        // ClientItem's fields come first, and the reads must follow writeToParcel exactly: super,
        // id, name, children.
        super(in);
        id = in.readInt();
        name = in.readString();
        // readTypedList fills the list the field initializer already created, with nodes built by
        // CREATOR, which in turn reads each child's own children.
        in.readTypedList(children, CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(children);
    }

    public static final Parcelable.Creator<Industry> CREATOR = new Parcelable.Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };
}
