package com.dalvilix.cloudconfig.oppo

/**
 * The converter factory a CloudConfig.Builder starts with.
 */
abstract class DefaultConverterFactory : ConverterFactory()
