/*
 * Holds one push as a store entity, with the values the push arrived with. Its lookup key and its
 * row id are separate fields: getIndex returns pushId, while getId and setId read and write
 * entityId.
 */
package com.yy.appbase.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A push as kept in the push store.
 */
@Entity
public class PushDBBean extends BaseDBBean {

    /**
     * Starts at 0 in a new bean and changes only when setId is given the row id the store
     * assigned.
     */
    @Id public long entityId;

    @Index public long pushId;
    public String title;
    public String content;
    public String payload;
    public long time;
    public String channelType;

    /**
     * For the store, which reads rows back into beans.
     */
    public PushDBBean() {
    }

    public PushDBBean(long pushId, String title, String content, String payload, long time, String channelType) {
        this.pushId = pushId;
        this.title = title;
        this.content = content;
        this.payload = payload;
        this.time = time;
        this.channelType = channelType;
    }

    @Override
    public Object getIndex() {
        return pushId;
    }

    @Override
    protected long getId() {
        return entityId;
    }

    @Override
    protected void setId(long id) {
        entityId = id;
    }
}
