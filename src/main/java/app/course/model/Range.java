/*
 * Three Gson-mapped integers; any key missing from the JSON leaves its field at 0.
 */
package app.course.model;

import com.google.gson.annotations.SerializedName;

/**
 * Range on an input value
 */
public class Range {
    @SerializedName("min")
    public int min;
    @SerializedName("max")
    public int max;
    @SerializedName("multiple")
    public int multiple;
}
