/*
 * Reads and writes the user's settings as booleans and ints in one private preferences file, with
 * a fixed default for each key when nothing is stored yet. Setters write through a single editor
 * created in the constructor and apply at once. Some setters also report the chosen value as an
 * analytics event through ListasIPTV. AppUtils.promptRatingIfNeeded opens the same file, so the
 * rating-prompt keys sit beside these settings.
 */
package com.dorvolor.listasiptvpro.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvolor.listasiptvpro.ListasIPTV;

/**
 * Classe responsável por gerenciar as preferências do usuário.
 **/

public class AppPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private String darkMode = "modo_escuro";
    private String notifications = "notificacoes";
    private String listOrder = "ordem_lista";
    private String allOrder= "ordem_todas";
    private String preventClose= "previnir_fechar";
    private String firstTime= "primeira_vez";
    private String openDrawer= "abrir_drawer";

    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context) {
        // The file name must match the one in AppUtils.promptRatingIfNeeded, or the two would read
        // separate stores.
        this.prefs = context.getSharedPreferences("com.example.listasiptvpro.preferencias", Context.MODE_PRIVATE);
        // One editor is reused by every setter, and each setter calls apply right away, so no edit
        // is left pending between calls.
        this.editor = prefs.edit();
    }

    public void setDarkMode(boolean value) {
        editor.putBoolean(darkMode, value);
        editor.apply();
        ListasIPTV.getInstance().trackEvent("configurações", "modo escuro", "escolhido: " + value);
    }

    public boolean isDarkMode() {
        return prefs.getBoolean(darkMode, false);
    }

    public void setNotifications(boolean value) {
        editor.putBoolean(notifications, value);
        editor.apply();
        ListasIPTV.getInstance().trackEvent("configurações", "notificações", "escolhido: " + value);
    }

    public boolean isNotifications() {
        // Notifications and prevent-close default to enabled, while dark mode and the open-drawer
        // flag default to disabled.
        return prefs.getBoolean(notifications, true);
    }

    public void setPreventClose(boolean value) {
        editor.putBoolean(preventClose, value);
        editor.apply();
    }

    public boolean isPreventClose() {
        return prefs.getBoolean(preventClose, true);
    }

    public void clearFirstTime() {
        editor.putBoolean(firstTime, false);
        editor.apply();
    }

    /**
     * Stays true until clearFirstTime writes false, and nothing here sets it back to true.
     */
    public boolean isFirstTime() {
        return prefs.getBoolean(firstTime, true);
    }

    public void setOpenDrawer(boolean value) {
        editor.putBoolean(openDrawer, value);
        editor.apply();
    }

    public boolean isOpenDrawer() {
        return prefs.getBoolean(openDrawer, false);
    }

    public void setListOrder(int value) {
        editor.putInt(listOrder, value);
        editor.apply();
        ListasIPTV.getInstance().trackEvent("configurações", "ordem", "escolhido: " + value);
    }

    public int getListOrder() {
        return prefs.getInt(listOrder, 1);
    }

    public void setAllOrder(int value) {
        editor.putInt(allOrder, value);
        editor.apply();
        // Reports under the same "ordem" label as setListOrder, so that label alone does not tell
        // the two orders apart in analytics.
        ListasIPTV.getInstance().trackEvent("configurações", "ordem", "escolhido: " + value);
    }

    public int getAllOrder() {
        return prefs.getInt(allOrder, 1);
    }
}
