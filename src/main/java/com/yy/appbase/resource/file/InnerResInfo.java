/*
 * Pairs a resource with its target folder. The url, md5 and speed are copied into the superclass,
 * so it can stand in as a ResInfo while the original ResInfo stays reachable through getInfo.
 */
package com.yy.appbase.resource.file;

import java.util.Objects;

/**
 * A {@link ResInfo} together with the folder it goes to. Two are equal when folder and url are.
 */
class InnerResInfo extends ResInfo {

    private final ResPersistUtils.Dir dir;
    private final ResInfo info;

    InnerResInfo(ResPersistUtils.Dir dir, ResInfo info) {
        super(info.getUrl(), info.getMd5(), info.getSpeed());
        this.dir = dir;
        this.info = info;
    }

    public ResPersistUtils.Dir getDir() {
        return dir;
    }

    public ResInfo getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InnerResInfo)) {
            return false;
        }
        InnerResInfo other = (InnerResInfo) o;
        // md5 and speed are ignored, so the same url for the same folder counts as one entry; dir
        // is compared with ==, and hashCode uses the same two fields.
        return dir == other.dir && Objects.equals(getUrl(), other.getUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(dir, getUrl());
    }
}
