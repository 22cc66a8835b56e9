/*
 * Stores received pushes as PushDBBean rows in a lazily created MyBox. After each insert it
 * fetches all stored items only to log how many there are.
 */
package com.yy.appbase.push

import com.yy.appbase.data.BaseDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.data.PushDBBean
import com.yy.base.logger.MLog

object PushDataModule  {

    /**
     * The box is created on the first call to saveInDb, not when the object loads.
     */
    private val box: MyBox<BaseDBBean> by lazy { createBox() }

    internal const val TAG = "PushDataModule"

    /**
     * 存入db
     */
    @JvmStatic
    fun saveInDb(pushId: Long, channelType: String, pushTitle: String, pushContent: String, payload: String) {
        if (MLog.isLogLevelBlowInfo())
            MLog.info(TAG, "pushId = $pushId, payload = $payload")

        if (box == null) {
            MLog.error(TAG, "DBService is not available.")
            return
        }

        // The stored timestamp is the save time, not the push's send time.
        val bean = PushDBBean(pushId, pushTitle, pushContent, payload, System.currentTimeMillis(), channelType)
        box.addItem(bean)
        box.getAll(saveInDbCallback())

    }

    fun createBox(): MyBox<BaseDBBean> = MyBox(PushDBBean::class.java)

    /**
     * The callback only logs the item count, so saveInDb returns nothing about the result of the
     * insert.
     */
    fun saveInDbCallback() = MyBox.IGetItemsCallBack<BaseDBBean> { if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "pushes in db: %s", it.size) }

}
