package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.d
import java.io.File

/**
 * A file config (storage type 2): a query answers with its stored file.
 */
class EntityDataProvider(context: Context, configId: String) :
    DataProvider<File>(context, configId), ListEntityProvider<File> {

    /**
     * An empty list when no file is stored yet or the file has gone.
     */
    override fun provide(queryParams: d): List<*> = listOfNotNull(storedFile())
}
