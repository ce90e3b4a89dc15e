/*
 * Gives an ArrayList of RecommendTestExperiment its own class, so a bare array result has a
 * concrete type with the element type fixed.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.RecommendTestExperiment;

import java.util.ArrayList;

@Keep
public class DebugRecommendTestArrayResponse extends ArrayList<RecommendTestExperiment> {
}
