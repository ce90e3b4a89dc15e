/*
 * Empty event type with no fields or behaviour.
 */
package com.weltatix.jike.business.question.event

class MarkerEvent {
}
