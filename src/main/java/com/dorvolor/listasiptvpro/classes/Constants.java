package com.dorvolor.listasiptvpro.classes;

import android.util.Base64;

public class Constants {

    /**
     * These are decoded from Base64 once, when the class loads. Flag 0 is Base64.DEFAULT.
     */
    public static final String firstDecoded = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy9mYnAyeWJ0bHU1a25qc2IvbGlzdGFzLWlwdHYuanNvbj9kbD0x", 0));
    public static final String secondDecoded = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy9wb20yczQ5eDRzM3o5MmQvdG9kYXMuanNvbj9kbD0x", 0));
    public static final String thirdDecoded = new String(Base64.decode("aHR0cHM6Ly93d3cuZHJvcGJveC5jb20vcy83NnIzb3NhNnl0d3lzd3YvYXZpc29zLmpzb24/ZGw9MQ==", 0));

    static class PromptKeys {
        static String launchCountKey = "contagem_de_lancamento";
        static String showAgainKey = "mostrar_novamente";
        static String firstViewDateKey = "data_primeira_visu";
        /**
         * promptRatingIfNeeded treats this as days: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms after
         * the first launch.
         */
        static int launchesBeforePrompt = 3;
    }

}
