/*
 * Holds a longitude, latitude and coordinate type, each as a string.
 */
package com.weltatix.jike.business.lbs.coordinate

class Coordinate(val longitude: String, val latitude: String, val coordType: String)
