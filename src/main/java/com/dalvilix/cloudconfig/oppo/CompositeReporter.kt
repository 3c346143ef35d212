/*
 * Combines error logging and event reporting so one object can serve both roles.
 */
package com.dalvilix.cloudconfig.oppo

interface CompositeReporter : ErrorSink, EventReporter
