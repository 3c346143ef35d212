/*
 * Declares an empty marker type with no members to implement.
 */
package com.dalvilix.cloudconfig.oppo

interface ConfigMarker
