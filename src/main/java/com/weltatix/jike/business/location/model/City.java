/*
 * A city row that adds its province's code; AreaCursors.CITY fills it.
 */
package com.weltatix.jike.business.location.model;

/**
 * A row of the city table; its code is unique within its province.
 */
public class City extends Area {
    public String provinceCode = "";
}
