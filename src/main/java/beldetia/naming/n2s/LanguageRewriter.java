/*
 * Turns a name written in Japanese or Chinese into English. Each name is first given to JN2S; only
 * if JN2S leaves it unchanged is it passed to a rule rewriter built from a bundled table plus an
 * optional user file. When either step changes the name, the English form is recorded in the
 * shared NameToStructure state. RulesLoader builds the rewriter and the name-run recognizer from
 * the same rule list on first use, and rebuilds them on every request once the rules ask for
 * refresh.
 */
package beldetia.naming.n2s;

import beldetia.license.LicenseHandler;
import beldetia.naming.n2s.util.AutomatonRewriter;
import beldetia.naming.util.IOUtils;
import beldetia.naming.util.NamingDataLoader;
import beldetia.naming.util.TextUtils;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LanguageRewriter {
    private static final Logger logger = Logger.getLogger(LanguageRewriter.class.getName());

    public static String rewritePublic(String name) {
        // The license check runs before any rewriting; the package-level rewrite skips it.
        LicenseHandler.getInstance().checkLicense("Name to Structure");
        return rewrite(name);
    }

    /**
     * JN2S wins whenever it changes the name, and then language is also set to 'ja'; a result from
     * the rule rewriter sets only englishName. A name that neither step changes is returned as it
     * is and leaves the state untouched.
     */
    static String rewrite(String name) {
        String fromJapanese = JN2S.translate(name);
        if (!Objects.equals(name, fromJapanese)) {
            NameToStructure.getState().englishName = fromJapanese;
            NameToStructure.getState().language = "ja";
            return fromJapanese;
        }
        String fromChinese = RulesLoader.getLanguageRewriter().rewrite(name);
        if (!Objects.equals(name, fromChinese)) {
            NameToStructure.getState().englishName = fromChinese;
            return fromChinese;
        }
        return name;
    }

    /**
     * This method and isAsianNameChar read the recognizer field directly, so they see the last
     * build and never cause the refresh reload that getLanguageRewriter performs.
     */
    public static String findAsianNamePart(String text) {
        return RulesLoader.asianNameRunRecognizer.findNamePart(text);
    }

    public static boolean isAsianNameChar(char c) {
        return RulesLoader.asianNameRunRecognizer.validChars.get(c);
    }

    /**
     * Returns null when unlicensed; a name containing any kana is tokenized by JN2S, and any other
     * name by the rule rewriter.
     */
    public static String[] tokenize(String name) {
        return !LicenseHandler.getInstance().isLicensed("Name to Structure") ? null
                : isJapanese(name) ? JN2S.tokenize(name)
                : RulesLoader.getLanguageRewriter().tokenize(name);
    }

    static NameRunRecognizer getNameRunRecognizer() {
        return RulesLoader.asianNameRunRecognizer;
    }

    public static boolean isAsian(String name) {
        return isChinese(name) || isJapanese(name);
    }

    /**
     * Looks only at the first and last characters, so a name counts as Chinese when either one is
     * a CJK unified ideograph.
     */
    private static boolean isChinese(String token) {
        if (token.length() == 0) {
            return false;
        }
        return isChinese(token.charAt(0)) || isChinese(token.charAt(token.length() - 1));
    }

    private static boolean isChinese(char c) {
        if (c <= 256) { // this check is cheaper than block check
            return false;
        }
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * Any kana anywhere in the token counts, scanning from the end: hiragana U+3040 to U+309F or
     * katakana U+30A0 to U+30FF.
     */
    private static boolean isJapanese(String token) {
        for (int i = token.length(); --i >= 0;) {
            if (isJapanese(token.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJapanese(char c) {
        return isHiragana(c) || isKatakana(c);
    }

    private static boolean isHiragana(char c) {
        return c >= 0x3040 && c <= 0x309F;
    }

    private static boolean isKatakana(char c) {
        return c >= 0x30A0 && c <= 0x30FF;
    }

    /**
     * Holds the objects built from the rules; its static block builds them when the class is first
     * used, so loading waits for the first call that needs them.
     */
    private static class RulesLoader {
        static AutomatonRewriter languageRewriter;
        private static NameRunRecognizer asianNameRunRecognizer;
        /**
         * Set by an '#option:refresh' comment line in any loaded rule source. reload never clears
         * it, so once set, every getLanguageRewriter call reloads all rules and rebuilds both
         * objects.
         */
        private static boolean refresh = false;

        static {
            reload();
        }

        static void reload() {
            List<String> prRules = loadRules();
            languageRewriter = new AutomatonRewriter(prRules);
            // The recognizer gets the same flat rule list, together with the character set from
            // JN2S.
            asianNameRunRecognizer = NameRunRecognizer.create(prRules, JN2S.japaneseChars);
        }

        static AutomatonRewriter getLanguageRewriter() {
            if (refresh || languageRewriter == null) {
                reload();
            }
            return languageRewriter;
        }

        /**
         * Rules form a flat list of alternating source and target strings. Bundled pairs come
         * first, then fullwidth-to-ASCII pairs (added only if the bundled table produced any
         * rules), then pairs from the user's rewrite-rules.txt dotfile when that file exists.
         */
        static List<String> loadRules() {
            List<String> rules = new ArrayList<String>(100);
            loadRules(rules, "table5.dat");
            if (!rules.isEmpty()) {
                convertFullwidthCharactersToAscii(rules);
            }
            File rulesFile = DotfileUtil.getDotFile("/naming/rewrite-rules.txt");
            if (rulesFile.exists()) {
                try (InputStream inputStream = new FileInputStream(rulesFile)) {
                    loadRules(rules, inputStream, rulesFile.getName(), false);
                } catch (IOException e) {
                    // the file cannot be read - no harm done
                }
            }
            return rules;
        }
        private static void convertFullwidthCharactersToAscii(List<String> rules) {
            for (char c = '0'; c <= '9'; c++) {
                convertFullwidthCharacterToASCII(rules, c);
            }
            for (char c = 'A'; c <= 'Z'; c++) {
                convertFullwidthCharacterToASCII(rules, c);
            }
            for (char c = 'a'; c <= 'z'; c++) {
                convertFullwidthCharacterToASCII(rules, c);
            }
        }

        private static void convertFullwidthCharacterToASCII(List<String> rules, char ascii) {
            // Fullwidth forms lie 0xFEE0 above ASCII: '0' (0x30) is mapped from 0xFF10, and 'A'
            // (0x41) from 0xFF21.
            final char fullwidth = (char) (ascii + 0xfee0);
            rules.add(Character.toString(fullwidth));
            rules.add(Character.toString(ascii));
        }

        private static void loadRules(List<String> rules, String fileName) {
            final InputStream resource =
                    IOUtils.class.getResourceAsStream("/beldetia/naming/dictionaries/" + fileName);
            loadRules(rules, resource, fileName, true);
        }
        /**
         * encoded is true for the bundled table, whose lines pass through NamingDataLoader.read;
         * the user file is read as plain UTF-8 text. A null stream only logs a warning and leaves
         * rules as they were.
         */
        private static void loadRules(List<String> rules, InputStream in, String sourceName, boolean encoded) {
            if (in == null) {
                logger.log(Level.WARNING, "Missing language dictionary: " + sourceName);
                return;
            }
            logger.fine("Loading " + sourceName);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    // Blank lines are skipped before decoding; lines that start with '#' after
                    // decoding are comments.
                    if (line.length() == 0)
                        continue;
                    if (encoded) {
                        line = NamingDataLoader.read(line);
                    }
                    if (line.startsWith("#")) {
                        if (line.toLowerCase().startsWith("#option:refresh")) {
                            refresh = true;
                        }
                        continue;
                    }
                    // A rule line must hold exactly two tab-separated fields, source then target;
                    // any other line is logged and skipped.
                    String[] fields = TextUtils.split(line, '\t');
                    if (fields.length != 2) {
                        logger.warning("Invalid line: " + line);
                        continue;
                    }
                    rules.add(fields[0]);
                    rules.add(fields[1]);
                }
            } catch (IOException e) {
                // An I/O error stops reading this source but keeps the pairs already added.
                logger.log(Level.WARNING, "I/O Exception while loading " + sourceName + " rewrite rules", e);
            }
        }
    }
}
