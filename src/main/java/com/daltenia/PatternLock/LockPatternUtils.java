package com.daltenia.PatternLock;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Pattern helpers: the SHA-1 that is stored for a pattern and random captcha patterns.
 */
public class LockPatternUtils {

    private static final Random RANDOM = new Random();

    private LockPatternUtils() {
    }

    /**
     * Each cell becomes its id digit (row * 3 + column), e.g. the top row is "012".
     */
    private static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getId());
        }
        return sb.toString();
    }

    /**
     * Lower-case hex SHA-1 of {@link #patternToString(List)}, 40 characters.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(patternToString(pattern).getBytes("UTF-8"));
            return String.format(Locale.US, "%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A random pattern of {@code size} distinct cells that can be drawn as given: each next cell
     * is a neighbour of the last one, or a cell whose line from the last one crosses only cells
     * already in the pattern.
     */
    public static ArrayList<LockPatternView.Cell> genCaptchaPattern(int size) {
        ArrayList<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        boolean[] used = new boolean[9];
        int last = RANDOM.nextInt(9);
        used[last] = true;
        result.add(LockPatternView.Cell.of(last));
        while (result.size() < size) {
            List<Integer> candidates = new ArrayList<Integer>();
            for (int id = 0; id < 9; id++) {
                if (!used[id] && reachable(last, id, used)) {
                    candidates.add(id);
                }
            }
            last = candidates.get(RANDOM.nextInt(candidates.size()));
            used[last] = true;
            result.add(LockPatternView.Cell.of(last));
        }
        return result;
    }

    /**
     * True when the line from {@code from} to {@code to} passes through no unused cell.
     */
    private static boolean reachable(int from, int to, boolean[] used) {
        int r1 = from / 3, c1 = from % 3, r2 = to / 3, c2 = to % 3;
        if (Math.abs(r1 - r2) == 1 || Math.abs(c1 - c2) == 1) {
            return true;
        }
        int middle = ((r1 + r2) / 2) * 3 + (c1 + c2) / 2;
        return used[middle];
    }
}
