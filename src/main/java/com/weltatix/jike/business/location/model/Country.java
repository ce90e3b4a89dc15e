package com.weltatix.jike.business.location.model;

/**
 * A row of the country table.
 */
public class Country extends Area {
}
