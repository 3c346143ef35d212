package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.d
import java.io.File

/**
 * A zip config (storage type 3): a query answers with its stored archive.
 */
class PropertyDataProvider(context: Context, configId: String) :
    DataProvider<File>(context, configId), CollectionEntityProvider<File> {

    /**
     * At most one entry: the stored archive, or none when nothing is stored.
     */
    override fun provide(queryParams: d): List<*> = listOfNotNull(storedFile())
}
