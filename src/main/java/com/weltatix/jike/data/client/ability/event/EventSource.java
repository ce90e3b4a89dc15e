/*
 * Supplies a Bundle of event data.
 */
package com.weltatix.jike.data.client.ability.event;

import android.os.Bundle;

public interface EventSource {
    Bundle getEventBundle();
}
