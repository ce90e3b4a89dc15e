/*
 * Describes one answer entity: a type string plus picture data. Instances are stored by key in
 * AnswerRichText.entityMap and parcelled as type, then data. AnswerRichText.getPictures reads
 * data.pictureUrl from each entity.
 */
package com.weltatix.jike.data.server.meta.answer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.data.client.ability.Identifiable;

@Keep
public class AnswerEntity implements DomainEntity, Identifiable {
    public static final String IMAGE = "IMAGE";

    public String type;
    public AnswerPicRaw data;

    public AnswerEntity(String type) {
        this.type = type;
    }

    protected AnswerEntity(Parcel in) {
        this.type = in.readString();
        this.data = in.readParcelable(AnswerPicRaw.class.getClassLoader());
    }

    /**
     * AnswerPicRaw does not override hashCode, so this is Object's identity hash. Two entities
     * with equal picture data get different ids, and an entity rebuilt from a parcel gets a new
     * id.
     */
    @Override
    public String id() {
        //只用本地临时ID
        return String.valueOf(data.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeParcelable(this.data, flags);
    }

    public static final Parcelable.Creator<AnswerEntity> CREATOR = new Parcelable.Creator<AnswerEntity>() {
        @Override
        public AnswerEntity createFromParcel(Parcel source) {
            return new AnswerEntity(source);
        }

        @Override
        public AnswerEntity[] newArray(int size) {
            return new AnswerEntity[size];
        }
    };
}
