/*
 * A typed item whose type field is set at construction to its own simple class name.
 */
package com.weltatix.jike.data.client.insert;

import androidx.annotation.Keep;

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

@Keep
public class LocationGuide extends TypeNeo implements InsertTypeProvider {
  public LocationGuide() {
    // @Keep stops shrinking from renaming the class, so this value stays "LocationGuide".
    type = this.getClass().getSimpleName();
  }
}
