/*
 * Gson-mapped settings for a practice, test or mental round of a lesson: speed, question count,
 * row sizes, a multiple, a number range and four lists that select formula groups.
 */
package app.course.model.lesson;

import app.course.model.Range;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Formula {
    @SerializedName("alias")
    public String alias;

    @SerializedName("mentalSpeed")
    public int mentalSpeed;
    @SerializedName("question")
    public int question;

    @SerializedName("row")
    public List<Integer> row;
    /**
     * Multiple of input numbers
     */
    @SerializedName("multiple")
    public int multiple;
    @SerializedName("range")
    public Range range;
    @SerializedName("none")
    public List<Integer> none;
    @SerializedName("little")
    public List<Integer> little;
    @SerializedName("big")
    public List<Integer> big;
    @SerializedName("family")
    public List<Integer> family;

    /**
     * Checks family, big, little, then none, and returns at the first nonempty list. A
     * single-element list adds its number to the label: big = [5] gives the big-group label with
     * 5, while big = [5, 7] gives the label alone. A nonempty none list gives a fixed label with
     * no number. With all four lists null or empty, it falls back to Object.toString.
     */
    @Override
    public String toString() {
        if(family != null && family.size() > 0) {
            if(family.size() == 1) {
                return String.format("[Công thức nhóm bạn thân %d]", family.get(0));
            } else {
                return "[Công thức nhóm bạn thân]";
            }
        }
        if(big != null && big.size() > 0) {
            if(big.size() == 1) {
                return String.format("[Công thức nhóm bạn lớn %d]", big.get(0));
            } else {
                return "[Công thức nhóm bạn lớn]";
            }
        }
        if(little != null && little.size() > 0) {
            if(little.size() == 1) {
                return String.format("[Công thức nhóm bạn nhỏ %d]", little.get(0));
            } else {
                return "[Công thức nhóm bạn nhỏ]";
            }
        }
        if(none != null && none.size() > 0) {
            return "[Không công thức]";
        }
        return super.toString();
    }
}
