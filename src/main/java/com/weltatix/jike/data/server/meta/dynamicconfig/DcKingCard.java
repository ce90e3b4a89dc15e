/*
 * Holds a list of exempted host strings, empty on construction.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DcKingCard {

    public List<String> exemptedHosts = new ArrayList<>();
}
