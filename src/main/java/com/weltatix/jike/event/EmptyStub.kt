/*
 * Member-less class; an instance carries only its type, no data.
 */
package com.weltatix.jike.event

class EmptyStub
