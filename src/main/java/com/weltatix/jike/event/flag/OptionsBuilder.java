/*
 * Empty class with no fields, methods or declared constructor.
 */
package com.weltatix.jike.event.flag;

public class OptionsBuilder {

}
