/*
 * Gathers static helpers that screens call to launch external apps, open links, share the app,
 * send feedback mail, check network and storage permission, show toasts, format dates and run the
 * rating prompt. Several helpers chain: openPlayer falls back to showToast and openLink, and
 * sendFeedbackEmail falls back to openLink. promptRatingIfNeeded counts launches in the shared
 * preferences file before calling showRatingDialog. That dialog's buttons mark the prompt done,
 * then go through openLink or sendFeedbackEmail. Many user actions also report an analytics event
 * through ListasIPTV.
 */
package com.dorvolor.listasiptvpro.classes;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe com métodos gerais a serem utilizados por outros arquivos.
 **/

public class AppUtils {

    /**
     * Launches the named package when it is installed and enabled. Otherwise it tells the user to
     * download it and opens its store page. Each branch logs a different analytics action.
     */
    public static void openPlayer(Context context, String packageName) {
        if (AppUtils.isAppEnabled(context, packageName)) {
            // inicia o player
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            assert i != null;
            // NEW_TASK lets a non-activity context start the player, and CLEAR_TASK only takes
            // effect together with NEW_TASK; the two clear the player's existing task so it opens
            // at its launch screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
            ListasIPTV.getInstance().trackEvent("ação", "abrir player", packageName);

        } else {
            // pede pro usuário baixar
            AppUtils.showToast(context, R.string.player_recomendado_baixar);
            AppUtils.openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
            ListasIPTV.getInstance().trackEvent("ação", "player não instalado", packageName);
        }
    }

    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.compartilhar_desc));
        // The intent starts only when some activity resolves it, so on a device with no share
        // target nothing happens and no message is shown.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }

    /**
     * Returns true only when the package exists and its application is enabled. An installed but
     * disabled app counts as absent, and an unknown package is caught and yields false.
     */
    private static boolean isAppEnabled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Any exception while querying connectivity is reported as no network rather than thrown.
     */
    public static boolean isNetworkAvailable(Context c) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connectivityManager != null;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when write-storage permission is already granted, or when the platform is below
     * Android M, where it is granted at install. Otherwise it shows an explanation dialog and
     * returns false at once, before the user answers. The system request is sent only if the user
     * taps the positive button, with request code 1, so the calling activity must handle the
     * result in its permission callback and try again.
     */
    public static boolean checkStoragePermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Dialog de solicitação de permissão personalizado
            new MaterialDialog.Builder(activity)
                    .content(R.string.permissao_baixar_desc)
                    .positiveText(R.string.permissao_baixar_permitir)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    }).show();
            return false;
        }
        return true;
    }

    // Método responsável por exibir uma Toast na Activity em que é chamado.
    public static void showToast(Context c, int resID) {
        // The toast is built on the application context, while its text is resolved from the
        // caller's resources.
        Context context = c.getApplicationContext();
        Resources resources = c.getResources();
        CharSequence text = resources.getString(resID);
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(context, text, duration).show();
    }

    public static void openLink(Context c, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no app can handle the URL the method returns silently. The catch covers
            // startActivity failing despite the resolve check: it shows an error toast and reports
            // the exception.
            if (i.resolveActivity(c.getPackageManager()) != null) {
                c.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(c, R.string.erro_intent);
            ListasIPTV.getInstance().trackException(e);
        }
    }

    public static void sendFeedbackEmail(Context context) {
        try {
            // adiciona informações do usuário
            String sendTo = "feedback@mail.example";
            String subject = "Feedback - Listas IPTV";
            // The body starts with blank lines so the user writes above the appended app version
            // and device model.
            String content = "\n\n\nVersão: 2.2\nDispositivo: " +
                    Build.MODEL;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, content);
            if (i.resolveActivity(context.getPackageManager()) != null) {
                // A chooser lets the user pick the mail app; if nothing resolves the intent,
                // nothing is shown.
                context.startActivity(Intent.createChooser(i, "Enviar e-mail"));
            }

        } catch (ActivityNotFoundException ex) {
            // tenta abrir como link mailto
            String sendTo = "mailto: feedback@mail.example";
            // Reached only if startActivity throws; the mailto link then goes through openLink,
            // which applies its own resolve check.
            AppUtils.openLink(context, sendTo);
        }
    }

    /**
     * Counts app launches and shows the rating dialog once both thresholds in Constants.PromptKeys
     * are met, until a dialog button sets the stop flag. With 3 launches and 3 days, the count
     * reaches 3 on the third call. The dialog then appears only if at least 259,200,000 ms (3 × 24
     * × 60 × 60 × 1000) have passed since the first recorded launch. Otherwise it waits for a
     * later launch, and the count keeps rising.
     */
    public static void promptRatingIfNeeded(final Context c) {

        SharedPreferences prefs = c.getSharedPreferences("com.example.listasiptvpro.preferencias", Context.MODE_PRIVATE);

        // Se o usuário marcou para não ser perguntado novamente, então ignora
        if (prefs.getBoolean(Constants.PromptKeys.showAgainKey, false)) {
            return;
        }

        // Modifica os valores de prefs
        SharedPreferences.Editor ed = prefs.edit();

        // Incrementa o número de lançamentos
        long launch_count = prefs.getLong(Constants.PromptKeys.launchCountKey, 0) + 1;
        ed.putLong(Constants.PromptKeys.launchCountKey, launch_count);

        // Pega a data da primeira visualização
        Long date_firstLaunch = prefs.getLong(Constants.PromptKeys.firstViewDateKey, 0);
        // Zero means no first-launch time has been stored yet, so the first call records the
        // current time.
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis();
            ed.putLong(Constants.PromptKeys.firstViewDateKey, date_firstLaunch);
        }

        // Verifica se o prompt já pode ser mostrado
        if (launch_count >= Constants.PromptKeys.launchesBeforePrompt) {
            // The final 1000L factor makes the product a long, while the days-to-seconds part
            // before it is still computed as int.
            if (System.currentTimeMillis() >= date_firstLaunch + (Constants.PromptKeys.daysBeforePrompt * 24 * 60 * 60 * 1000L)) {
                showRatingDialog(c, ed);
            }
        }

        // commit runs right after show returns, before the user taps anything. The new count is
        // therefore saved even if the dialog is dismissed, and the button handlers later commit
        // the same editor again.
        ed.commit();
    }

    /**
     * Formats a dd/MM/yyyy date for a period keyword. "hoje" is today in the GMT-03:00 zone,
     * "ontem" is one day back and "semana" six days back, both in the device's default zone. Any
     * other keyword gives today in the default zone, and a null period throws NullPointerException
     * from the switch. For example, on 10/03 "semana" yields 04/03, so that date through today
     * spans seven days.
     */
    public static String dateForPeriod(String period) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date_value = new Date();
        Calendar cal = Calendar.getInstance();
        switch (period) {
            case "hoje":
                format.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
                date_value = new Date(System.currentTimeMillis());
                break;
            case "ontem":
                cal.add(Calendar.DATE, -1);
                date_value = cal.getTime();
                break;
            case "semana":
                cal.add(Calendar.DATE, -6);
                date_value = cal.getTime();
                break;
        }

        return format.format(date_value);
    }

    /**
     * Builds the rating dialog from layout_avaliar and wires its two buttons. Each button first
     * stores showAgainKey as true through the passed editor, so promptRatingIfNeeded stops
     * counting, then opens the store page or starts feedback mail. A null ed skips that write, so
     * the prompt can come back later.
     */
    public static void showRatingDialog(final Context c, final SharedPreferences.Editor ed) {

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.layout_avaliar, null);

        final MaterialDialog dialog = new MaterialDialog.Builder(c)
                .title(R.string.como_estamos)
                .stackingBehavior(StackingBehavior.ALWAYS)
                .customView(view, true)
                .canceledOnTouchOutside(false)
                .build();

        TextView title = (TextView) view.findViewById(R.id.textoAvaliar);
        // LinkMovementMethod makes links in the message text tappable.
        title.setMovementMethod(LinkMovementMethod.getInstance());

        AppCompatButton btnAvaliar = (AppCompatButton) view.findViewById(R.id.btnAvaliar);
        btnAvaliar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ed != null) {
                    ed.putBoolean(Constants.PromptKeys.showAgainKey, true);
                    ed.commit();
                }
                String url = "https://play.google.com/store/apps/details?id=com.example.listasiptvpro";
                AppUtils.openLink(c, url);
                ListasIPTV.getInstance().trackEvent("ação", "adorei", "");
                dialog.dismiss();
            }
        });

        AppCompatButton btnReportar = (AppCompatButton) view.findViewById(R.id.btnReportar);
        btnReportar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ed != null) {
                    ed.putBoolean(Constants.PromptKeys.showAgainKey, true);
                    ed.commit();
                }
                AppUtils.sendFeedbackEmail(c);
                ListasIPTV.getInstance().trackEvent("ação", "não gostei", "");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
