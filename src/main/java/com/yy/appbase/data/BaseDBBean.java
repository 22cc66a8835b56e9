package com.yy.appbase.data;

/**
 * A row kept in a {@link MyBox}.
 */
public abstract class BaseDBBean {

    /**
     * The key this row is looked up by.
     */
    public abstract Object getIndex();

    /**
     * The row id the store gave this bean; 0 until it is stored.
     */
    protected abstract long getId();

    /**
     * Set by the store once the row is inserted or read back.
     */
    protected abstract void setId(long id);
}
