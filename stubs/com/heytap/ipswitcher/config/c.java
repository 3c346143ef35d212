// Stand-in for the IPv6-switcher config-service interface (obfuscated name
// com.heytap.ipswitcher.config.c); the project only registers its class with the config client, so it
// has no members here.
package com.heytap.ipswitcher.config;

public interface c {
}
