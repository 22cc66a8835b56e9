package net.ihago.money.api.mask;

/**
 * A mask icon as the server sends it.
 */
public class MaskIconInfo {

    public int id;
    public String operation_type;
    public String name;
    public String md5;
    public String thumb;
    public String tip;
    public String url;
    public String resource_type;
    public String recommend_pic;
    public String expand_json;
    /**
     * Seconds the mask stays usable; 0 or less when no time is left.
     */
    public long time_left;
    /**
     * Null until set, so check it before calling getValue.
     */
    public MaskPrivilegeType privilege_type;
}
