package com.dalvilix.cloudconfig.oppo

/**
 * Key under which the DNS resolver is registered with HeyCenter.
 */
interface DnsLookup
