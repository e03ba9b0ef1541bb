/*
 * Named chapter holding its ordered lessons, as read from JSON by Gson.
 */
package app.course.model.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Chapter {
    @SerializedName("name")
    public String name;
    @SerializedName("lessons")
    public List<Lesson> lessons;
}
