/*
 * Holds one mask effect as an ObjectBox entity, built from a server MaskIconInfo. The from()
 * factory copies the icon's fields and turns its relative time_left into an absolute expireTime
 * based on server time. The getId/setId overrides map BaseDBBean's id onto entityId, and getIndex
 * exposes the index field.
 */
package com.yy.appbase.data;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.TimeUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.ihago.money.api.mask.MaskIconInfo;

@Entity
public class EffectMaskDBBean extends BaseDBBean {

    /**
     * Database primary key. It is separate from the server-side id below and is reached through
     * getId/setId.
     */
    @Id public long entityId;

    /**
     * Returned by getIndex. from() never assigns it, so it stays 0 unless a caller sets it.
     */
    @Index long index;

    public int id;
    public String operationType;
    public String name;
    public String md5;
    public String thumb;
    public String tip;
    public String url;
    public String resourceType;
    public String recommendPic;
    public String expandJson;
    public long expireTime;//过期时间戳，-1 表示没有剩余时间
    public int privilege;//权限类型，取值见 MaskPrivilegeType

    public final static int PRIVILEGE_DEFAULT = 0;
    public final static int PRIVILEGE_NORMAL = 1;
    public final static int PRIVILEGE_ADVANCE = 2;

    /**
     * Source retention means lint checks ints annotated with this against the three values above;
     * nothing is kept at runtime.
     */
    @IntDef({PRIVILEGE_DEFAULT, PRIVILEGE_NORMAL, PRIVILEGE_ADVANCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MaskPrivilegeType {
    }

    @Override
    public String toString() {
        return "EffectBean{" +
            "id=" + id +
            ", operationType='" + operationType + '\'' +
            ", name='" + name + '\'' +
            ", md5='" + md5 + '\'' +
            ", thumb='" + thumb + '\'' +
            ", tip='" + tip + '\'' +
            ", url='" + url + '\'' +
            ", resourceType='" + resourceType + '\'' +
            ", recommendPic='" + recommendPic + '\'' +
            ", expandJson='" + expandJson + '\'' +
            ", expireTime='" + expireTime + '\'' +
            ", privilege='" + privilege + '\'' +
        '}';
    }

    @Override
    public Object getIndex() {
        return index;
    }

    @Override
    protected long getId() {
        return entityId;
    }

    @Override
    protected void setId(long id) {
        entityId = id;
    }

    @Nullable
    public static EffectMaskDBBean from(MaskIconInfo icon) {
        // A null icon yields null, as the @Nullable annotation declares.
        if (icon == null){
            return null;
        }
        EffectMaskDBBean bean = new EffectMaskDBBean();
        bean.id = icon.id;
        bean.operationType = icon.operation_type;
        bean.name = icon.name;
        bean.md5 = icon.md5;
        bean.thumb = icon.thumb;
        bean.tip = icon.tip;
        bean.url = icon.url;
        bean.resourceType = icon.resource_type;
        bean.recommendPic = icon.recommend_pic;
        bean.expandJson = icon.expand_json;
        if (MLog.isLogLevelBlowInfo()){
            MLog.info("EffectMaskDBBean", "info.time_left=%s, %s", icon.time_left, icon.name);
        }
        // The 1000L makes the multiplication long, so a large time_left cannot overflow int. For
        // example, time_left 60 gives expireTime equal to server time plus 60000.
        if (icon.time_left > 0) {
            bean.expireTime = TimeUtils.getServiceRealTime() + icon.time_left * 1000L;
        } else {
            // A time_left of zero or below is stored as the -1 sentinel.
            bean.expireTime = -1;
        }
        if (MLog.isLogLevelBlowInfo()){
            MLog.info("EffectMaskDBBean", " bean.expireTime=%s, %s, %s", bean.expireTime, icon.name, TimeUtils.getServiceRealTime());
        }
        // The enum's numeric value is stored for comparison with the PRIVILEGE_* constants.
        bean.privilege = icon.privilege_type.getValue();
        return bean;
    }
}
