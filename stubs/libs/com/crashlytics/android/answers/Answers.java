// Stand-in for com.crashlytics.android.answers.Answers (com.crashlytics.sdk.android:answers, not
// served by any registry): the analytics kit; it keeps nothing and sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
