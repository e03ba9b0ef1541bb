package app.backend;

import app.course.model.lesson.Formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Makes the practice problems of a formula and splits a move on the soroban into its bead moves.
 * A bead move (gesture) changes one rod by its upper bead (5) or by 1 to 4 lower beads, times the
 * rod's place value. Columns are worked from the highest down, as the hands do.
 */
public class ProblemGenerator {

    /** The formula a move needs. The names are stored as text by StatsLogger and read back by StatActivity. */
    public enum FormulaType {
        Noformula, LitleFriend, BigFriend, Family
    }

    /**
     * One step of a move. A column step holds the value it adds and its bead moves in parts; for
     * a carry or borrow the step adds ±10 to the next column and the following step corrects this
     * column, e.g. +9 = +10 then -1.
     */
    public static class Step {
        public int value;
        public FormulaType formula;
        public List<Integer> parts = new ArrayList<>();

        public Step(int value, FormulaType formula) {
            this.value = value;
            this.formula = formula;
        }
    }

    public static final Random random = new Random();

    /** The column steps that take the soroban from start to start + delta. */
    public static List<Step> decompose(int start, int delta) throws Exception {
        if (start < 0 || start + delta < 0)
            throw new Exception("A soroban cannot show " + start + " + " + delta);
        List<Step> steps = new ArrayList<>();
        int sign = delta < 0 ? -1 : 1;
        int rest = Math.abs(delta);
        int unit = 1;
        while (unit * 10 <= rest)
            unit *= 10;
        int total = start;
        for (; unit > 0; unit /= 10) {
            int digit = sign * (rest / unit % 10);
            if (digit == 0)
                continue;
            int current = total / unit % 10;
            if (current + digit >= 0 && current + digit <= 9) {
                steps.add(rodStep(current, digit, unit));
            } else {
                // Carry or borrow: ±10 on the next column, then the correction on this one.
                int carry = sign * unit * 10;
                Step correction = rodStep(current, digit - sign * 10, unit);
                Step step = new Step(carry, correction.formula == FormulaType.LitleFriend
                        ? FormulaType.Family : FormulaType.BigFriend);
                step.parts = decomposeValues(total, carry);
                steps.add(step);
                steps.add(correction);
            }
            total += digit * unit;
        }
        return steps;
    }

    /** A move of one column digit (-9..9) that stays inside the column: direct or by the friend of 5. */
    public static Step rodStep(int current, int digit, int unit) {
        int next = current + digit;
        int upper = (next / 5 - current / 5) * 5;
        int lower = next % 5 - current % 5;
        Step step = new Step(digit * unit, upper != 0 && lower != 0 && (upper > 0) != (lower > 0)
                ? FormulaType.LitleFriend : FormulaType.Noformula);
        if (upper != 0)
            step.parts.add(upper * unit);
        if (lower != 0)
            step.parts.add(lower * unit);
        return step;
    }

    /** The column steps split into one step a bead move, each keeping its column's formula. */
    public static List<Step> decomposeSteps(int start, int delta) throws Exception {
        List<Step> steps = new ArrayList<>();
        for (Step step : decompose(start, delta))
            for (int part : step.parts)
                steps.add(new Step(part, step.formula));
        return steps;
    }

    /** The bead moves that take the soroban from start to start + delta. */
    public static List<Integer> decomposeValues(int start, int delta) throws Exception {
        List<Integer> values = new ArrayList<>();
        for (Step step : decompose(start, delta))
            values.addAll(step.parts);
        return values;
    }

    /** The highest formula among the steps: Family, BigFriend, LitleFriend, then Noformula. */
    public static FormulaType detectFormula(List<Step> steps) {
        FormulaType formula = FormulaType.Noformula;
        if (steps != null)
            for (Step step : steps)
                if (step.formula.ordinal() > formula.ordinal())
                    formula = step.formula;
        return formula;
    }

    /**
     * The operand the move practises, as the formula lists hold it: the number added for a move
     * without formula, else the signed digit of the column that needs the formula (+40 gives 4).
     */
    public static int computeAnswer(int previousSum, int targetValue) {
        try {
            List<Step> steps = decompose(previousSum, targetValue);
            FormulaType formula = detectFormula(steps);
            for (int i = 0; i < steps.size() && formula != FormulaType.Noformula; i++) {
                if (steps.get(i).formula == formula) {
                    int value = steps.get(i).value;
                    if (formula != FormulaType.LitleFriend)
                        value += steps.get(i + 1).value;
                    while (value % 10 == 0)
                        value /= 10;
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetValue;
    }

    /**
     * The formula's question problems. Each starts with a number put straight on the soroban; each
     * later number comes from the formula's lists (times multiple) and needs that list's formula.
     * Every running total stays within the range and on the two rods (0..99).
     */
    public static List<List<Integer>> generateBatches(Formula formula) throws Exception {
        if (formula.row == null || formula.row.isEmpty())
            throw new Exception("No row count in " + formula);
        int min = formula.range == null ? 0 : Math.max(0, formula.range.min);
        int max = formula.range == null || formula.range.max <= 0 ? 99 : Math.min(99, formula.range.max);
        int step = formula.range != null && formula.range.multiple > 1 ? formula.range.multiple : 1;
        int lowest = (Math.max(1, min) + step - 1) / step;
        int multiple = formula.multiple > 1 ? formula.multiple : 1;
        List<List<Integer>> lists = Arrays.asList(formula.none, formula.little, formula.big, formula.family);

        List<List<Integer>> problems = new ArrayList<>();
        for (int q = 0; q < formula.question; q++) {
            int rows = formula.row.get(random.nextInt(formula.row.size()));
            List<Integer> best = null;
            // A start can lead to a total no number fits; retry and keep the longest problem.
            for (int attempt = 0; attempt < 100 && (best == null || best.size() < rows); attempt++) {
                int first = step * (lowest + random.nextInt(max / step - lowest + 1));
                List<Integer> problem = new ArrayList<>();
                problem.add(first);
                int total = first;
                while (problem.size() < rows) {
                    List<Integer> choices = new ArrayList<>();
                    for (FormulaType type : FormulaType.values()) {
                        List<Integer> values = lists.get(type.ordinal());
                        if (values == null)
                            continue;
                        for (int value : values) {
                            int term = value * multiple;
                            if (term != 0 && total + term >= min && total + term <= max
                                    && detectFormula(decompose(total, term)) == type)
                                choices.add(term);
                        }
                    }
                    if (choices.isEmpty())
                        break;
                    int term = choices.get(random.nextInt(choices.size()));
                    problem.add(term);
                    total += term;
                }
                if (best == null || problem.size() > best.size())
                    best = problem;
            }
            if (best.size() < Math.min(2, rows))
                throw new Exception("No problem fits " + formula);
            problems.add(best);
        }
        return problems;
    }
}
