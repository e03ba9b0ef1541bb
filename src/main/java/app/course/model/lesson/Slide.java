/*
 * One Gson-mapped slide: text and animation elements, an optional sound, and autoNext, which stays
 * false unless the JSON sets it.
 */
package app.course.model.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Slide {
    @SerializedName("text")
    public List<SlideElement> text;

    @SerializedName("sound")
    public String sound;

    @SerializedName("animations")
    public List<SlideElement> animations;

    @SerializedName("auto_next")
    public boolean autoNext;
}
