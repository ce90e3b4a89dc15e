/*
 * Models a rich-text answer as ordered text blocks plus a map of entities by key, and derives two
 * views from them. One view is a plain-text summary built from the blocks; the other is a picture
 * list pulled from the entities. The picture list is a lazily filled cache that reset() clears
 * along with the data. The cache is not parcelled, so after a parcel round trip it is rebuilt on
 * the first getPictures call. writeToParcel and the Parcel constructor share one order: entity
 * count, key/value pairs, then the block list.
 */
package com.weltatix.jike.data.server.meta.answer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.data.server.meta.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Keep
public class AnswerRichText implements DomainEntity {
    public Map<String, AnswerEntity> entityMap = new HashMap<>();
    public List<AnswerBlock> blocks = new ArrayList<>();
    private List<Picture> pictures = new ArrayList<>();

    public AnswerRichText() {
    }

    protected AnswerRichText(Parcel in) {
        int entityMapSize = in.readInt();
        this.entityMap = new HashMap<>(entityMapSize);
        for (int i = 0; i < entityMapSize; i++) {
            String key = in.readString();
            AnswerEntity value = in.readParcelable(AnswerEntity.class.getClassLoader());
            this.entityMap.put(key, value);
        }
        this.blocks = new ArrayList<>();
        in.readList(this.blocks, AnswerBlock.class.getClassLoader());
    }

    public String getSimplifyContent() {
        if (blocks.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int size = blocks.size();
        // Blocks with a non-empty range list are treated as images and skipped. When the last
        // block is such a block, the last text block sits at size - 2, and that is where the
        // trailing newline is left off.
        boolean lastBlockIsImage = !blocks.get(size - 1).entityRanges.isEmpty();
        boolean start = false;
        for (int i = 0; i < blocks.size(); i++) {
            if (!blocks.get(i).entityRanges.isEmpty()) {
                continue;
            }
            String block = blocks.get(i).text;
            // Empty text blocks before the first non-empty one are dropped; after that, empty
            // blocks are kept so blank lines between paragraphs survive. Example: blocks "", "Hi",
            // "", "There", image give size 5, no newline after index 3, and the result
            // "Hi\n\nThere".
            if (!TextUtils.isEmpty(block) || start) {
                sb.append(block);
                if (i != size - (lastBlockIsImage ? 2 : 1)) {
                    sb.append("\n");
                }
                start = true;
            }
        }
        // trim removes a trailing newline left when the last text block is not at the expected
        // index, for example when the final two blocks are both images.
        return sb.toString().trim();
    }

    public List<Picture> getPictures() {
        // The cache is filled only when empty, so if no entity has a pictureUrl, the loop and its
        // logging run again on every call. Pictures come in HashMap iteration order, not block
        // order.
        if (pictures.isEmpty()) {
            Iterator<AnswerEntity> it = entityMap.values().iterator();
            while (it.hasNext()) {
                AnswerEntity entity = it.next();
                Picture picture = entity.data.pictureUrl;
                if (picture == null) {
                    Logger.getInstance().logException(new IllegalStateException("answer picture url is null, key " + entity.data.pictureKey));
                    continue;
                }
                pictures.add(picture);
            }
        }
        return pictures;
    }

    public void reset() {
        entityMap.clear();
        blocks.clear();
        pictures.clear();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The entry count goes first so the constructor knows how many key/value pairs to read
        // back.
        dest.writeInt(this.entityMap.size());
        Iterator it = this.entityMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AnswerEntity> en = (Map.Entry) it.next();
            dest.writeString(en.getKey());
            dest.writeParcelable(en.getValue(), flags);
        }
        dest.writeList(this.blocks);
    }

    public static final Parcelable.Creator<AnswerRichText> CREATOR = new Parcelable.Creator<AnswerRichText>() {
        @Override
        public AnswerRichText createFromParcel(Parcel source) {
            return new AnswerRichText(source);
        }

        @Override
        public AnswerRichText[] newArray(int size) {
            return new AnswerRichText[size];
        }
    };
}
