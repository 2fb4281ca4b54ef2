/*
 * Holds the remote addresses that the app's lists are downloaded from, and the keys and thresholds
 * used by the rating prompt.
 */
package com.dorvolor.listasiptvpro.classes;

import android.util.Base64;

public class Constants {

    /**
     * These are decoded from Base64 once, when the class loads.
     */
    public static final String listasUrl = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy9mYnAyeWJ0bHU1a25qc2IvbGlzdGFzLWlwdHYuanNvbj9kbD0x", Base64.DEFAULT));
    public static final String todasUrl = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy9wb20yczQ5eDRzM3o5MmQvdG9kYXMuanNvbj9kbD0x", Base64.DEFAULT));
    public static final String avisosUrl = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy83NnIzb3NhNnl0d3lzd3YvYXZpc29zLmpzb24/ZGw9MQ==", Base64.DEFAULT));

    /**
     * Package-private values read by AppUtils.promptRatingIfNeeded and showRatingDialog. Both
     * thresholds must be reached before the prompt appears. The keys are stored in the same
     * preferences file that AppPreferences uses.
     */
    static class PromptKeys {
        static String launchCountKey = "contagem_de_lancamento";
        static String showAgainKey = "mostrar_novamente";
        static String firstViewDateKey = "data_primeira_visu";
        static int launchesBeforePrompt = 3;
        static int daysBeforePrompt = 3;
    }

}
