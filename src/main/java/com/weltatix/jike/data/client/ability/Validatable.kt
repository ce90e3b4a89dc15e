/*
 * Contract for data that can report whether its contents are valid.
 */
package com.weltatix.jike.data.client.ability

interface Validatable {
    fun isValid(): Boolean

    class ValidationFailedException(message: String) : RuntimeException("Data invalid: $message")
}
