// Stand-in for the retry config-service interface (obfuscated name com.heytap.retry.c); the project
// only registers its class with the config client, so it has no members here.
package com.heytap.retry;

public interface c {
}
