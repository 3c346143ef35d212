// Stand-in for the HTTP stack's core service (obfuscated name ao), registered with HeyCenter under
// the project's CoreService key. Nothing calls into it.
package com.heytap.nearx.tap;

import com.dalvilix.cloudconfig.oppo.CoreService;

public final class ao implements CoreService {
}
