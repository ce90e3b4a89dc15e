/*
 * A province row that adds its country's code; AreaCursors.PROVINCE fills it.
 */
package com.weltatix.jike.business.location.model;

/**
 * A row of the province table; its code is unique within its country.
 */
public class Province extends Area {
    public String countryCode = "";
}
