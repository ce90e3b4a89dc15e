/*
 * Base for typed server items, holding the type, view type, presenting type and share link.
 * Parcelling writes the type, view type and share link after the ClientItem fields. The Parcel
 * constructor reads those strings in exactly that order, so the two must change together.
 * isTypeUnknown matches the exact type string "UNKNOWN".
 */
package com.weltatix.jike.data.server.meta.type;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.TypedIdentifiable;
import com.weltatix.jike.data.client.ClientItem;

// 默认对 type 为 UNKNOWN 做特殊的处理
@Keep
public class TypeNeo extends ClientItem implements TypedIdentifiable {


    /**
     * Empty by default rather than null, so type() and viewType() give "" when the server omits
     * them.
     */
    public String type = "";
    public String viewType = "";
    public String presentingType = "";
    public String shareLink = null;

    public TypeNeo() {
    }

    protected TypeNeo(Parcel in) {
        super(in);
        type = in.readString();
        viewType = in.readString();
        shareLink = in.readString();
    }

    @Override
    public String type() {
        return type;
    }

    public boolean isTypeUnknown() {
        return "UNKNOWN".equals(type);
    }

    public String viewType() {
        return viewType;
    }

    public static final Parcelable.Creator<TypeNeo> CREATOR = new Parcelable.Creator<TypeNeo>() {
        public TypeNeo parseTypeNeo(Parcel in) {
            return new TypeNeo(in);
        }

        public TypeNeo[] newTypeNeoArray(int size) {
            return new TypeNeo[size];
        }

        @Override
        public TypeNeo createFromParcel(Parcel in) {
            return parseTypeNeo(in);
        }

        @Override
        public TypeNeo[] newArray(int size) {
            return newTypeNeoArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(viewType);
        dest.writeString(shareLink);
    }
}
