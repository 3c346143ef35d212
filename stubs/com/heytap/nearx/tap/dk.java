// Stand-in for the QUIC support component (obfuscated name dk), registered with HeyCenter when QUIC is
// enabled. This stand-in speaks no QUIC; nothing calls into it.
package com.heytap.nearx.tap;

public final class dk {
}
