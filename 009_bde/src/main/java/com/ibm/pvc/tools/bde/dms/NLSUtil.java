/*
 * Sorts bundle lists by language-pack suffix: a bundle whose last dotted name segment starts with
 * a code from the NL1 or NL2 table counts as a language bundle of that group. NLSPluginsFilter
 * removes such bundles from pluginList unless the server locales already include a code of that
 * group, and regroupNLSPlugins moves them into separate nl1 and nl2 lists instead. Both loop over
 * a copy of pluginList so removals do not disturb iteration, and both leave bundles found in
 * pluginSelectedList untouched.
 */
package com.ibm.pvc.tools.bde.dms;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NLSUtil {

    /**
     * First language group; its own tag nl1 is listed alongside the language codes.
     */
    private static final String[] NL1_LANG = { "nl1", "zh_TW", "zh_CN", "fr", "de", "it", "ja", "ko", "pt", "es" };

    /**
     * Second language group, matched the same way as NL1_LANG.
     */
    private static final String[] NL2_LANG = { "nl2", "ar", "cz", "dn", "du", "fi", "gr", "he", "hu", "no", "po", "pr", "ru", "sw", "tu" };

    public static boolean isNL1(String[] locales) {
        return isNLS(locales, NL1_LANG);
    }

    public static boolean isNL2(String[] locales) {
        return isNLS(locales, NL2_LANG);
    }

    /**
     * True when any locale equals any code in the table exactly, so zh_TW matches but zh does not;
     * an empty locale array gives false.
     */
    private static boolean isNLS(String[] locales, String[] NLS_LANG) {
        for (int i = 0; i < locales.length; i++) {
            for (int k = 0; k < NLS_LANG.length; k++) {
                if (locales[i].equals(NLS_LANG[k]))
                    return true;
            }
        }
        return false;
    }

    /**
     * Prefix test on a name segment, so segment de_CH matches de while segment d matches nothing.
     */
    private static boolean isInNLSArray(String lang, String[] NLS_LANG) {
        for (int k = 0; k < NLS_LANG.length; k++) {
            if (lang.startsWith(NLS_LANG[k]))
                return true;
        }
        return false;
    }

    /**
     * Filter out NL1 and NL2 languages
     * @param pluginSelectedList
     * @param serverLocale
     * @param pluginList
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public static void NLSPluginsFilter(List pluginSelectedList, String[] serverLocale, List pluginList) {
        List newlist = new ArrayList(pluginList);
        boolean isNL1 = false;
        boolean isNL2 = false;
        // Null server locales count as covering neither group, so every NL1 and NL2 bundle outside
        // the selection is removed.
        if (serverLocale != null) {
            isNL1 = NLSUtil.isNL1(serverLocale);
            isNL2 = NLSUtil.isNL2(serverLocale);
        }
        // With both groups covered there is nothing to filter out.
        if (isNL1 && isNL2)
            return;
        for (ListIterator j = newlist.listIterator(); j.hasNext();) {
            BundleObject bundleObj = (BundleObject) j.next();
            if (pluginSelectedList.contains(bundleObj))
                continue;

            String pluginName = bundleObj.getBundleName();
            String[] names = pluginName.split("\\.");
            String temp = null;
            // A name made only of dots splits into an empty array and is skipped.
            if (names.length >= 1) {
                temp = names[names.length - 1];
                // Padding gives short segments a three-character prefix: de becomes de_, nl1 stays
                // nl1, core becomes cor. The pattern then needs two lowercase letters and a digit
                // or underscore, so de_ and nl1 pass while cor fails.
                temp = (temp + "___").substring(0, 3);
                if (temp.matches("[a-z]{2}([1-9]|_)*")) {
                    temp = names[names.length - 1];
                    // The whole segment, not the padded prefix, is matched against the tables; a
                    // bundle ending in .de is removed unless some server locale is an NL1 code.
                    if (!isNL1 && NLSUtil.isInNLSArray(temp, NL1_LANG)) {
                        pluginList.remove(bundleObj);
                        continue;
                    }
                    if (!isNL2 && NLSUtil.isInNLSArray(temp, NL2_LANG)) {
                        pluginList.remove(bundleObj);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * @param pluginSelectedList
     *            Do not touch plugins that are in the list.
     * @param pluginList
     *            Scan for plugins for NLS, and move into nl1 and nl2 plugin lists.
     * @param nl1PluginList
     *            NL1 plugin list.
     * @param nl2PluginList
     *            NL2 plugin list.
     */
    @SuppressWarnings("unchecked")
    public static void regroupNLSPlugins(List pluginSelectedList, List pluginList, List nl1PluginList, List nl2PluginList) {
        @SuppressWarnings("rawtypes")
        List newlist = new ArrayList(pluginList);
        // Same detection as NLSPluginsFilter, but matching bundles are moved whatever the server
        // locales are.
        for (ListIterator j = newlist.listIterator(); j.hasNext();) {
            BundleObject bundleObj = (BundleObject) j.next();
            if (pluginSelectedList.contains(bundleObj))
                continue;

            String pluginName = bundleObj.getBundleName();
            String[] names = pluginName.split("\\.");
            String temp = null;
            if (names.length >= 1) {
                temp = names[names.length - 1];
                temp = (temp + "___").substring(0, 3);
                if (temp.matches("[a-z]{2}([1-9]|_)*")) {
                    temp = names[names.length - 1];
                    // NL1 is tested first, so a bundle lands in at most one of the two group
                    // lists.
                    if (NLSUtil.isInNLSArray(temp, NL1_LANG)) {
                        pluginList.remove(bundleObj);
                        nl1PluginList.add(bundleObj);
                        continue;
                    }
                    if (NLSUtil.isInNLSArray(temp, NL2_LANG)) {
                        pluginList.remove(bundleObj);
                        nl2PluginList.add(bundleObj);
                        continue;
                    }
                }
            }
        }
    }

}
