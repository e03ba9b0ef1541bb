/*
 * Gson-mapped lesson with intro and demo slides, single or array formula sets for practice, test
 * and mental rounds, and flags. fullTitle has no SerializedName, but as a plain public field Gson
 * still fills it if the JSON has a fullTitle key.
 */
package app.course.model.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lesson {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;

    /**
     * The chapter name, a space, then the lesson name; set when the lessons are loaded.
     */
    public String fullTitle;

    /**
     * Intro slides
     */
    @SerializedName("intro")
    public List<Slide> intro;

    /**
     * Demo slides
     */
    @SerializedName("demo")
    public List<Slide> demo;

    @SerializedName("comingsoon")
    public boolean comingSoon;

    @SerializedName("practice")
    public Formula practice;

    @SerializedName("test")
    public Formula test;

    @SerializedName("mental")
    public Formula mental;

    /**
     * These array forms sit beside the single practice, test and mental fields; each one is null
     * when its key is missing.
     */
    @SerializedName("practices")
    public Formula[] practices;

    @SerializedName("tests")
    public Formula[] tests;

    @SerializedName("mentals")
    public Formula[] mentals;

    @SerializedName("last_lesson")
    public boolean lastLesson;

    @SerializedName("no_score")
    public boolean noScore;
}
