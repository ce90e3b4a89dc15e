package com.weltatix.jike.event

/**
 * Posted after the debug screen switches the API environment.
 */
class EnvChangedEvent
