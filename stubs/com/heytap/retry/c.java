// Stand-in for the retry config-service interface (obfuscated name com.heytap.retry.c): the project
// registers its class with the config client, which maps it to the config "RetryUrl"; the retry
// handler reads that config's rows through it.
package com.heytap.retry;

import com.dalvilix.cloudconfig.oppo.Observable;
import com.heytap.nearx.cloudconfig.anotation.FieldIndex;

import java.util.List;

public interface c {
    /** The rows of the config, again on each update. */
    Observable<List<Row>> a();

    /** One row: a host (data1) and the number of connect retries allowed for it (data2). */
    final class Row {
        @FieldIndex(index = 1)
        public String host = "";

        @FieldIndex(index = 2)
        public int count;
    }
}
