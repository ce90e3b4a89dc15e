/*
 * Base item model that carries tracking state, page names, rollout settings and event properties,
 * and can be written to and rebuilt from an Android Parcel. The Parcel constructor reads back
 * exactly the fields writeToParcel writes, in the same order. readTrackInfo and eventProperties
 * travel through the parcel as JSON strings. Identity comes from id(), which reads a field named
 * "id" by reflection. equals and hashCode both build on id(), so items with the same id string
 * count as equal and land in the same hash bucket.
 */
package com.weltatix.jike.data.client;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltatix.jike.core.contract.Trackable;
import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.client.ability.Identifiable;
import com.weltatix.jike.data.client.ability.PageSource;
import com.weltatix.jike.data.client.ability.ReadTrackInfoProvider;
import com.weltatix.jike.data.client.ability.StableIdentifiable;
import com.weltatix.jike.data.client.ability.WmpProvider;
import com.weltatix.jike.data.client.ability.event.EventPropertyHolder;
import com.weltatix.jike.data.server.meta.configs.ItemRollouts;

import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;
import org.joor.ReflectException;

public class ClientItem implements Trackable, DomainEntity, EventPropertyHolder, Identifiable, PageSource,
        ReadTrackInfoProvider, StableIdentifiable, WmpProvider {

    /**
     * Starts true, and only disableTrack changes it, so tracking can be switched off but never
     * back on here. It is not in the parcel, so a rebuilt item starts with tracking enabled again.
     */
    private transient boolean enableAnalyze = true;

    private transient String sourcePageName;
    private transient String currentPageName;

    /**
     * Source of the wmp share that wmpId and wmpPath read from. It is parcelled as a Parcelable.
     */
    protected ItemRollouts rollouts;
    /**
     * Json serializable objects.
     */
    protected Object readTrackInfo;

    /**
     * Transient, yet writeToParcel still carries it as JSON, so it survives parcelling but not
     * Java serialization.
     */
    private transient Map<String, Object> eventProperties = new HashMap<>();


    public ClientItem() {
    }

    /**
     * Each read must match the write order in writeToParcel. Anything read in a different order
     * shifts every later field.
     */
    protected ClientItem(Parcel in) {
        sourcePageName = in.readString();
        currentPageName = in.readString();
        rollouts = in.readParcelable(ItemRollouts.class.getClassLoader());

        String readTrackInfoJson = in.readString();
        if (readTrackInfoJson != null) {
            // Parsed with Object as the target type, so what comes back is whatever JsonUtil
            // builds for a plain Object, not necessarily the class that was written.
            readTrackInfo = JsonUtil.fromJson(readTrackInfoJson, Object.class);
        }

        String eventPropsJson = in.readString();
        // A null string keeps the empty HashMap from the field initializer, so eventProperties is
        // not null after unparcelling.
        if (eventPropsJson != null) {
            //noinspection unchecked
            eventProperties = JsonUtil.fromJson(eventPropsJson, Map.class);
        }
    }

    @Override
    public String id() {
        Object id = null;
        try {
            id = Reflect.on(this).field("id")
                    .get();
        } catch (ReflectException ignored) {
        }
        // super.hashCode() is Object's identity hash. Calling this.hashCode() here would recurse,
        // because hashCode calls id(). For example, a subclass with a Long id of 42 yields "42",
        // while one with no id field yields its identity hash as a string.
        if (id == null) return String.valueOf(super.hashCode());

        String idStr = String.valueOf(id);
        if (!TextUtils.isEmpty(idStr)) return idStr;
        else return String.valueOf(super.hashCode());
    }

    @Override
    public final void disableTrack() {
        enableAnalyze = false;
    }

    @Override
    public final boolean isTrackEnabled() {
        return enableAnalyze;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Identifiable compares by id string, even one that is not a ClientItem. Two items
        // without an id field are equal only if their identity hashes happen to match.
        if (obj instanceof Identifiable) {
            Identifiable another = (Identifiable) obj;
            return id().equals(another.id());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // With these constants the result is 527 + id().hashCode(). It is derived from id() so it
        // stays consistent with equals.
        result = prime * result + id().hashCode();
        return result;
    }

    public void setPageName(String sourcePageName, String currentPageName) {
        this.sourcePageName = sourcePageName;
        this.currentPageName = currentPageName;
    }

    @Override
    public String sourcePageName() {
        // Returns "" rather than null when no page name was set.
        return Nulls.stringOrEmpty(sourcePageName);
    }

    @Override
    public String currentPageName() {
        return Nulls.stringOrEmpty(currentPageName);
    }

    @Override
    public Object getReadTrackInfo() {
        return readTrackInfo;
    }

    @Override
    public String wmpId() {
        return getPropertyOfWmp(wmpShare -> wmpShare.id);
    }

    public String wmpPath() {
        return getPropertyOfWmp(wmpShare -> wmpShare.path);
    }

    private String getPropertyOfWmp(DrawableBitmapTransformer<ItemRollouts.WmpShare, String> dataTransformer) {
        // Returns null when either the rollouts or their wmp share is absent. Otherwise it applies
        // the given transformer to the share.
        if (null != rollouts && null != rollouts.wmpShare) {
            return dataTransformer.call(rollouts.wmpShare);
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(sourcePageName);
        dest.writeString(currentPageName);
        dest.writeParcelable(rollouts, flags);

        // A null readTrackInfo is written as a null string, which the constructor reads back as
        // "leave the field null".
        dest.writeString(readTrackInfo == null ? null : JsonUtil.toJson(readTrackInfo));
        dest.writeString(eventProperties != null ? JsonUtil.toJson(eventProperties) : null);
    }

    @Override
    public Map<String, Object> eventProperties() {
        return eventProperties;
    }

    /**
     * Not parcelled. getExtraProperty turns a missing key or a null value into "".
     */
    private transient Map<String, String> extraProperties = new HashMap<>();

    public final String getExtraProperty(String key) {
        return Nulls.stringOrEmpty(extraProperties.get(key));
    }

    public final void putExtraProperty(String key, String value) {
        extraProperties.put(key, value);
    }

    @Override
    public void putEventProperty(String key, Object value) {
        eventProperties.put(key, value);
    }

    /**
     * Transient and not parcelled, so it is lost when the item is rebuilt from a parcel.
     */
    public transient Object extraTag;

    /**
     * Final and not parcelled, so a rebuilt item starts with an empty tag map.
     */
    public final transient Map<String, Object> extraTagMap = new HashMap<>();

    public Object getTag(String key) {
        return extraTagMap.get(key);
    }

    public void setTag(String key, Object value) {
        extraTagMap.put(key, value);
    }

    /**
     * Always rebuilds a plain ClientItem through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ClientItem> CREATOR = new Parcelable.Creator<ClientItem>() {
        @Override
        public ClientItem createFromParcel(Parcel in) {
            return new ClientItem(in);
        }

        @Override
        public ClientItem[] newArray(int size) {
            return new ClientItem[size];
        }
    };

    /**
     * Default is true. The method is public and non-final, so a subclass can override it.
     */
    public boolean hasBottomDivider() {
        return true;
    }
}
