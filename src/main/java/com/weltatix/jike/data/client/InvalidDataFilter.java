/*
 * Removes, in place, every list element for which the given transformer returns true, and logs
 * each removed element's id through Logger.logThrowable.
 */
package com.weltatix.jike.data.client;

import android.annotation.SuppressLint;

import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.data.client.ability.Identifiable;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class InvalidDataFilter {
    @SuppressLint("CheckResult")
    public static <T extends Identifiable> void removeInvalid(List<T> list, DrawableBitmapTransformer<T, Boolean> filter) {
        // Flagged elements are gathered first and removed afterwards, so the list is not changed
        // while it is being iterated.
        List<T> invalidList = new ArrayList<>();
        // With no scheduler, fromIterable emits synchronously, so invalidList is complete before
        // removeAll runs.
        Observable.fromIterable(list)
                .filter((Predicate<T>) filter::call)
                .subscribe(val -> {
                    addInvalid(invalidList, val);
                });
        // removeAll matches by equals, so an element that merely equals a flagged one is removed
        // as well.
        list.removeAll(invalidList);
    }

    private static <T extends Identifiable> void addInvalid(List<T> invalidList, T val) {
        invalidList.add(val);
        Logger.logThrowable(new RuntimeException(String.format("data invalid %s", val.id())));
    }
}
