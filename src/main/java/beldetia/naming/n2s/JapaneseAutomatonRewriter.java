/*
 * Rewrites a name chunk by chunk with the rule automaton inherited from AutomatonRewriter, then
 * joins the replacement chunks into one string, settling marker characters where chunks meet. The
 * private rewrite works from the left: it takes a match that starts at position 0, appends its
 * replacement through append0, and recurses on the rest. If a later step fails, it restores the
 * buffer and retries with the match one character shorter. append0 may refuse a join, swap a chunk
 * for its altOend or altYend form, or edit the buffer's last character. computeFinalResult then
 * settles any marker still left at the end.
 */
package beldetia.naming.n2s;

import beldetia.naming.n2s.util.AutomatonRewriter;
import beldetia.naming.s2n.S2NUtil;
import beldetia.naming.util.TextUtils;

import dk.brics.automaton.AutomatonMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JapaneseAutomatonRewriter extends AutomatonRewriter {

    /**
     * Turned on by the mere presence of the aar.verbose system property, whatever its value; when
     * on, append prints the buffer before and after each join to standard error.
     */
    private static final boolean verbose = System.getProperty("aar.verbose") != null;

    /**
     * Whole-chunk lookup sets for append0: withAte is checked against the chunk that follows a
     * '|', withT1 and withO3 against the chunk being joined, and withXa and withZa against
     * lastEng, the previous replacement, to allow a following chunk that starts with '*' or '&'.
     */
    private static final Set<String>
        withAte = Set.of("anion", " ester", "/ion", "/salt"),
        withT1  = Set.of("te", "to$", "se", ";l", ";late", ";lato$", ";lase"),
        withO3  = Set.of("0late", "0lato$", "0lase", "l"),
        withXa  = Set.of(
            "benz%", "tetr%", "pent%", "hex%", "hept%", "oct%", "non%", "!dec%", "undec%",
            "thio$", "seleno$", "telluro$", "fluoro$", "chloro$", "bromo$", "iodo$", "astato$",
            "halo$", "halogeno$", "chalcogeno$", "hetero$", "metallo$"
        ),
        withZa  = Set.of(
            "tetra$", "!decaza$", "!decarsa$", "!dec@", "undecaza$", "undecarsa$", "undec@",
            "pentaza$", "pentarsa$", "pent@", "hexaza$", "hexarsa$", "hex@",
            "heptaza$", "heptarsa$", "hept@", "octaza$", "octarsa$", "oct@",
            "nonaza$", "nonarsa$", "non@", "tetraza$", "tetrarsa$", "bora$",
            "carba$", "aza$", "oxa$", "*xa$", "fluora$", "sila$", "phospha$",
            "thia$", "chlora$", "germa$", "arsa$", "selena$", "broma$", "stanna$",
            "stiba$", "tellura$", "ioda$", "mercura$", "plumba$", "bisma$", "epoxa$",
            "hala$", "halogena$", "chalcogena$", "hetera$", "metalla$", "benza$",
            "phenoxa$", "phenaza$", "phenarsa$", "halogenaza$", "halaza$", "fluoraza$",
            "chloraza$", "bromaza$", "iodaza$", "chalcogenaza$", "oxaza$", "*xaza$",
            "thiaza$", "selenaza$", "telluraza$", "heteraza$", "metallaza$", "halogenarsa$",
            "halarsa$", "fluorarsa$", "chlorarsa$", "bromarsa$", "iodarsa$", "chalcogenarsa$",
            "oxarsa$", "*xarsa$", "thiarsa$", "selenarsa$", "tellurarsa$", "azarsa$",
            "&zarsa$",
            "phospharsa$", "heterarsa$", "metallarsa$"
        );

    /**
     * Each maps one chunk form to its alternative form; append0 swaps the alternative in when the
     * marker a chunk needs does not precede it. Both are filled once, in the static block below.
     */
    private static final Map<String, String>
        altOend = new HashMap<>(),
        altYend = new HashMap<>();

    static {
        // The first half lists source forms and the second half their alternatives, paired by
        // position; only the field after the '-' is used. For example, entry 0, ';l', pairs with
        // entry 13, 'l'.
        String[] alt_oend = {
            "HHRU-;l",
            "KISI-;xy$",
            "NN-;ne",
            "QAHHTO-;ate",
            "QATO-;ato$",
            "QEHHTO-;ate",
            "QEQITO-;ate",
            "QINN-;in",
            "RAHHTO-;late",
            "RAHHZE-;lase",
            "RATO-;lato$",
            "REHHTO-;late",
            "REQITO-;late",

            "HHRU-l",
            "KISI-*xin~",
            "NN-_.",
            "QAHHTO-ate",
            "QATO-ato$",
            "QEHHTO-ate",
            "QEQITO-ate",
            "QINN-yn.",
            "RAHHTO-0late",
            "RAHHZE-0lase",
            "RATO-0lato$",
            "REHHTO-0late",
            "REQITO-0late",
        };
        // Integer halving relies on an even count with equal halves; repeated keys such as ';late'
        // map to the same value each time, so the order of put calls does not change the result.
        int num = alt_oend.length / 2;
        for (int i=0; i<num; i++) {
            String from = TextUtils.split(alt_oend[i],        '-')[1];
            String to   = TextUtils.split(alt_oend[num + i],  '-')[1];
            altOend.put(from, to);
        }
        // Same layout: entry 9, '<yl', pairs with entry 20, '0l'.
        String[] alt_yend = {
            "DO-<ide",
            "RAHHTO-<ylate",
            "RAHHZE-<ylase",
            "RATO-<ylato$",
            "REHHTO-<ylate",
            "REQITO-<ylate",
            "RIDO-<ylide",
            "RIQUMU-<ylium",
            "RIZINN-<ylidyne",
            "RU-<yl",
            "RUQAMINN-<ylamine",
            "DO-2do$",
            "RAHHTO-;late",
            "RAHHZE-;lase",
            "RATO-;lato$",
            "REHHTO-;late",
            "REQITO-;late",
            "RIDO-;lide",
            "RIQUMU-0lium",
            "RIZINN-lysin(e)",
            "RU-0l",
            "RUQAMINN-0lamine",
        };
        int num1 = alt_yend.length / 2;
        for (int i=0; i<num1; i++) {
            String from = TextUtils.split(alt_yend[i],        '-')[1];
            String to   = TextUtils.split(alt_yend[num1 + i], '-')[1];
            altYend.put(from, to);
        }
    }

    public JapaneseAutomatonRewriter(List<String> rules) {
        super(rules);
    }

    @Override
    public String rewrite(String input) {
        // A next character of 0 tells computeFinalResult that nothing follows this result.
        return rewrite(input, (char) 0);
    }

    /**
     * Returns the input unchanged when no split into matching chunks is accepted; otherwise
     * returns the joined result with its trailing marker settled against next.
     */
    public String rewrite(String input, char next) {
        StringBuilder res = new StringBuilder();
        if (rewrite(res, input, "", null)) {
            return computeFinalResult(res, next);
        }
        return input;
    }

    /**
     * Backtracking search: current is the text still to match in this pass, after is text pushed
     * back by earlier shortening, and lastEng is the replacement appended just before. Returns
     * true once both are used up; on false the buffer holds what it held on entry.
     */
    private boolean rewrite(StringBuilder res, String current, String after, String lastEng) {
        if (current.isEmpty()) {
            if (after.isEmpty()) {
                return true;
            }
            // Only when current is used up does the pushed-back text become the next text to
            // match, with nothing held back.
            return rewrite(res, after, "", lastEng);
        }
        AutomatonMatcher matcher = newMatcher(current);
        // Only a match starting at position 0 is used; a match found further in counts as no
        // match, and this branch fails.
        if (matcher.find() && matcher.start() == 0) {
            // Snapshot so that a refused or dead-end join can be undone.
            final String savedState = res.toString();
            String matched = matcher.group();
            String replaced = replacement(matched);
            if (appendReplaced(res, replaced, lastEng)) {
                // The remainder and the pushed-back text are joined again, so the next match may
                // cross that boundary; the replacement becomes lastEng for the next join.
                if (rewrite(res, current.substring(matcher.end()) + after, "", replaced)) {
                    return true;
                }
            }
            // roll back and retry with a shorter match
            res.setLength(0);
            res.append(savedState);
            // Example: current 'abc' with a match ending at 3 fails, so the retry matches within
            // 'ab' and puts 'c' in front of after. A one-character match has nothing shorter to
            // try.
            int end = matcher.end();
            if (end == 1) {
                return false;
            }
            String shorter = current.substring(0, end - 1);
            after = current.substring(end - 1) + after;
            return rewrite(res, shorter, after, lastEng);
        }
        return false;
    }

    /**
     * Protected hook that joins one whole replacement chunk to the buffer; returns false when the
     * join is refused.
     */
    protected boolean appendReplaced(final StringBuilder destination, final String replaced, final String lastEng) {
        return append(destination, replaced, 0, replaced.length(), lastEng);
    }

    private boolean append(final StringBuilder destination, final String chunk, final int start, final int end, final String lastEng) {
        if (verbose) {
            System.err.println("\u256d" + destination + " <+> " + chunk.substring(start, end));
        }
        final boolean res = append0(destination, chunk, start, end, lastEng);
        if (verbose) {
            System.err.println("\u2570" + destination);
        }
        return res;
    }

    /**
     * Joins chunk[start, end) to destination. plast is the buffer's last character, or 0 when the
     * buffer is empty, and decides most steps; rfirst and rlast are read again whenever the chunk
     * is swapped. On false, the caller restores the buffer, so edits made before the refusal do no
     * harm.
     */
    private boolean append0(
        final StringBuilder destination,
        String       chunk,
        int          start,
        int          end,
        final String lastEng)
    {
        if (start == end) {
            return true;
        }

        char plast  = (destination.length() == 0) ? 0 : destination.charAt(destination.length() - 1);
        char rfirst = chunk.charAt(start);
        char rlast  = chunk.charAt(end - 1);

        {
            // type_y adds 1 for a chunk starting with '<' and 2, 4 or 6 for a preceding '>', '='
            // or '+', so an odd sum means a '<' chunk. After one of these markers the sum must be
            // odd. With no marker, a sum of 1 is a '<' chunk that must take its altYend form, and
            // the join fails if it has none.
            int type_y = 0;
            if (rfirst == '<') type_y += 1;
            if (plast == '>') {
                type_y += 2;
            } else if (plast == '=') {
                type_y += 4;
            } else if (plast == '+') {
                type_y += 6;
            }
            if (plast == '>' || plast == '=' || plast == '+') {
                // these markers must be followed by a '<' chunk
                if (type_y != 1 && type_y != 3 && type_y != 5 && type_y != 7) {
                    return false;
                }
            } else if (type_y != 2 && type_y != 4 && type_y != 6 && type_y != 0) {
                // a '<' chunk without a preceding marker needs its alternative form
                String alternative = replace_yend(chunk.substring(start, end));
                if (alternative == null) {
                    return false;
                }
                // Example: '<yl' after a plain letter becomes '0l', which the '0' check below
                // accepts only after a '1'.
                chunk = alternative;
                start = 0;
                end = chunk.length();
                rfirst = chunk.charAt(start);
                rlast = chunk.charAt(end - 1);
            }
        }

        // A chunk starting with ';' keeps its form only after ':', and a withT1 chunk only after
        // '`'. Otherwise the chunk takes its altOend form if one exists and keeps its own form if
        // none does; for example, ';l' after a letter becomes 'l'.
        boolean with_l1 = rfirst == ';';
        boolean with_t1 = isWithT1(chunk);
        if (with_t1 || with_l1) {
            if (!(with_l1 && plast == ':') && !(with_t1 && plast == '`')) {
                String alternative = replace_oend(chunk.substring(start, end));
                if (alternative != null) {
                    chunk = alternative;
                    start = 0;
                    end = chunk.length();
                    rfirst = chunk.charAt(start);
                    rlast = chunk.charAt(end - 1);
                }
            }
        }

        // A chunk starting with '0' needs a preceding '1', and a withO3 chunk needs '3' or '4';
        // meeting either condition is enough. '0late' is both kinds, so it joins after '1', '3' or
        // '4'.
        boolean with_k = rfirst == '0';
        boolean with_o = isWithO3(chunk);
        if (with_k || with_o) {
            if (!(with_k && plast == '1')
                && !(with_o && (plast == '3' || plast == '4')))
            {
                return false;
            }
        }

        // A trailing '%' is dropped, and an 'o' takes its place unless the chunk starts with 'a',
        // 'o' or 'i'.
        if ("%".indexOf(plast) >= 0) {
            deleteLast(destination);
            if (("aoi".indexOf(rfirst) == -1)) {
                destination.append('o');
            }
        }

        // A '+' must be followed by '<yl'; both the '+' and the chunk's '<' are dropped.
        if (plast == '+') {
            // discard the + character.
            if (!startsWith(chunk, "<yl", start)) {
                return false;
            }
            deleteLast(destination);
            start ++;
        }

        // A trailing '1' is dropped; a following '<yl' chunk also loses its '<y', so only the part
        // from 'l' on is appended.
        if (plast == '1') {
            if (startsWith(chunk, "<yl", start)) {
                deleteLast(destination);
                start += 2;
            } else {
                deleteLast(destination);
            }
        }
        if (plast == '\u203e') { // backward ene
            // After this marker, a chunk starting with '_' drops both the marker and the '_'. A
            // '<yl' chunk after 'nyn' plus the marker drops the last three buffer characters and
            // its own '<'. Any other chunk fails.
            if (rfirst == '_') {
                deleteLast(destination);
                start++;
            } else if (startsWith(chunk, "<yl", start) && endsWith(destination, "nyn\u203e")) {
                deleteLast(destination, 3);
                start++;
            } else {
                return false;
            }
        }

        // A trailing '|' closes a pair of alternatives in the buffer. A withAte chunk selects the
        // second alternative and is used up without being appended; any other chunk selects the
        // first alternative and follows it after a space.
        if (plast == '|') {
            if (isWithAte(chunk)) {
                chooseAte(destination);
                return true;
            } else {
                chooseAcid(destination);
                destination.append(' ');
            }
        }
        // A chunk starting with '|^' turns the buffer's last character into 'o' and keeps only its
        // '|' and the rest; rfirst is set to '^' so that the '.' step below still sees the caret.
        if (startsWith(chunk, "|^", start)) {
            replaceLast(destination, 'o');
            chunk = "|" + chunk.substring(start + 2, end);
            start = 0;
            end = chunk.length();
            rfirst = '^'; // compensate the issue with the new string.
        }

        // A '>' marker and the '<' that follows it cancel each other out.
        if (plast == '>' && rfirst == '<') {
            deleteLast(destination);
            start++;
        }

        // eto means a ':' marker directly after 't'. Its ':' becomes a vowel here, so the
        // discardLast step below leaves it.
        boolean eto = plast == ':' && destination.charAt(destination.length()-2) == 't';

        // A trailing '.', or the ':' of eto, becomes 'o' before a '^' chunk; the eto ':' also
        // becomes 'o' before a ';' chunk. In every other case it becomes 'e'.
        if (plast == '.' || eto) {
            if (rfirst == '^' || (eto && rfirst == ';')) {
                replaceLast(destination, 'o');
            } else {
                replaceLast(destination, 'e');
            }
        }

        // A chunk starting with '_' is valid only after the backward-ene marker.
        if (rfirst == '_' && (plast != '\u203e')) {
            return false;
        }
        // Chunks starting with '&' or '*' depend on the previous replacement: lastEng must be in
        // withZa or withXa. They therefore fail at the start of the input, where lastEng is null.
        if (rfirst == '&') {
            if (lastEng == null || !isWithZa(lastEng)) {
                return false;
            }
        }
        if (rfirst == '*') {
            if (lastEng == null || !isWithXa(lastEng)) {
                return false;
            }
        }

        // Markers listed in discardLast are removed here; the eto ':' has already been turned into
        // a vowel, so it stays.
        if (discardLast(plast) && !eto) {
            deleteLast(destination);
        }

        // A leading marker listed in discardFirst is skipped rather than appended.
        if (discardFirst(rfirst)) {
            start++;
        }

        if (plast == '\u0153') {
            if (startsWith(chunk, "hydro", start)) {
                replaceLast(destination, 'e');
                destination.append(' ');
            } else {
                replaceLast(destination, 'o');
            }
        }

        if (plast == '\u24a0') {
            if (S2NUtil.isVowel(rfirst)) {
                deleteLast(destination);
            } else {
                replaceLast(destination, 'e');
            }
        }

        destination.append(chunk, start, end);

        // When the chunk ends in '@', that character, now last in the buffer, is turned into 'a'.
        if (rlast == '@') {
            replaceLast(destination, 'a');
        }

        return true;
    }

    /**
     * Expects a buffer of the form 'x|first|second|' and keeps the first alternative. For
     * 'ab|cd|ef|', acidEnd is 5 and acidStart is 2, leaving 'abcd'; the buffer must therefore hold
     * two '|' characters before its last one.
     */
    private void chooseAcid(StringBuilder destination) {
        int acidEnd   = destination.lastIndexOf("|", destination.length() - 2);
        int acidStart = destination.lastIndexOf("|", acidEnd - 1);
        destination.setLength(acidEnd);
        destination.delete(acidStart, acidStart + 1);
    }

    /**
     * Uses the same layout but keeps the second alternative: 'ab|cd|ef|' loses '|cd|' and then its
     * final '|', leaving 'abef'.
     */
    private void chooseAte(StringBuilder destination) {
        int acidEnd   = destination.lastIndexOf("|", destination.length() - 2);
        int acidStart = destination.lastIndexOf("|", acidEnd - 1);
        destination.delete(acidStart, acidEnd + 1);
        destination.setLength(destination.length() - 1);
    }

    private boolean isWithAte(final String chunk) {
        return withAte.contains(chunk);
    }
    private boolean isWithT1(final String chunk) {
        return withT1.contains(chunk);
    }
    private boolean isWithO3(final String chunk) {
        return withO3.contains(chunk);
    }
    private boolean isWithXa(final String chunk) {
        return withXa.contains(chunk);
    }
    private boolean isWithZa(final String chunk) {
        return withZa.contains(chunk);
    }
    /**
     * Both return null when the chunk has no alternative form. append0 then fails for a '<' chunk,
     * but keeps a ';' or withT1 chunk as it is.
     */
    private String replace_oend(final String end) {
        return altOend.get(end);
    }
    private String replace_yend(final String end) {
        return altYend.get(end);
    }

    /**
     * Applies necessary modifications according to the next character of the input to construct
     * the final result.
     *
     * @param result the StringBuilder which contains the intermediate results
     * @param next the next character in the input which will be appended to the final result,
     *             or 0 if this is the last operation
     * @return the final intermediate result which can be appended to the next N2S rewrite result
     */
    public String computeFinalResult(StringBuilder result, char next) {

        // A next value of 0 marks the end of the whole name.
        boolean isLast = (next == 0);

        if (result.length() > 0) {

            char lastChar = result.charAt(result.length() - 1);

            if (lastChar == '|') {
                chooseAcid(result);
                if (!isLast) result.append(' ');
            } else if (lastChar == '.') {
                replaceLast(result, 'e');
            } else if (lastChar == '%') {
                replaceLast(result, 'o');
            } else if (lastChar == '\u0153') {
                boolean last_e = isLast || next == ' ';
                replaceLast(result, last_e ? 'e' : 'o');
            } else if (lastChar == '\u24a0') {
                replaceLast(result, 'e');
            } else if (discardTrailing(lastChar)) {
                deleteLast(result);
            }
        }

        return super.computeFinalResult(result);
    }


    /**
     * Compares substring with chunk from index start, walking backwards from the substring's last
     * character; returns false when chunk is too short to hold it.
     */
    private boolean startsWith(final String chunk, String substring, int start) {
        int index = substring.length();
        int pos = start + index; // One past the last character to compare.
        if (chunk.length() < pos) {
            return false;
        }
        while (pos > start) {
            pos--;
            char charAt = chunk.charAt(pos);
            index--;
            if (charAt != substring.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the buffer ends with substring; compares from the end and returns false when the
     * buffer is shorter than substring.
     */
    private boolean endsWith(final StringBuilder s, String substring) {
        int pos = s.length() - substring.length();
        if (pos < 0) {
            return false;
        }
        for (int i = substring.length(); --i >= 0;) {
            if (substring.charAt(i) != s.charAt(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The buffer must not be empty, because setLength with a negative length throws.
     */
    private void deleteLast(StringBuilder destination) {
        destination.setLength(destination.length() - 1);
    }

    private void deleteLast(StringBuilder destination, int num) {
        destination.setLength(destination.length() - num);
    }

    /**
     * Unlike deleteLast, does nothing on an empty buffer.
     */
    private void replaceLast(StringBuilder prev, char c) {
        if (prev.length() == 0) {
            return;
        }
        prev.setCharAt(prev.length() - 1, c);
    }

    /**
     * Buffer-end markers that append0 removes before appending the next chunk.
     */
    private boolean discardLast(char c) {
        switch (c) {
            case '$':
            case ',':
            case '3':
            case '4':
            case ':':
            case '`':
                return true;
        }
        return false;
    }

    /**
     * Chunk-start markers that are skipped when the chunk is appended.
     */
    private boolean discardFirst(char c) {
        switch (c) {
            case '!':
            case '&':
            case '*':
            case '0':
            case '2':
            case ';':
            case '?':
                return true;
        }
        return false;
    }

    /**
     * Markers that are dropped if they are still last once the whole name has been rewritten.
     */
    private boolean discardTrailing(char c) {
        switch (c) {
            case '$':
            case '1':
            case '4':
            case ':':
            case '>':
                return true;
        }
        return false;
    }
}
