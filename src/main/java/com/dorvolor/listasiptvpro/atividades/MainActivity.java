/*
 * Hosts the navigation drawer and swaps the content area between category playlists and the other
 * app screens. onCreate builds preferences first, applies the theme before super.onCreate, and
 * inflates the layout. It then may prompt for a rating, builds the toolbar and drawer in setupUi,
 * and shows the all-lists screen. Every drawer choice goes through showScreen, which sets the
 * toolbar title, picks a fragment, lets showInterstitial decide on a full-screen ad, posts the
 * fragment swap to the handler and closes the drawer. Back closes an open drawer first, and with
 * the prevent-close setting the first press only shows a warning.
 */
package com.dorvolor.listasiptvpro.atividades;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.classes.AppPreferences;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoAvisos;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoConfigs;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoEnviarLista;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoLista;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoPerguntas;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoTodas;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used by showScreen and onBackPressed, so setupUi must have run before either.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in setupUi; showScreen posts every fragment swap through it.
     */
    private Handler handler;
    private TextView titleView;
    /**
     * Created once in setupUi and reused for every ad attempt.
     */
    private InterstitialAd interstitialAd;
    /**
     * Never reset, so after the first warning every later back press with the drawer closed leaves
     * the activity.
     */
    boolean backPressed = false;
    /**
     * Starting at -1, the launch screen and two more changes raise it to 2, so the fourth change
     * tries an ad. Each attempt resets it to 0, making every third change an attempt, and only
     * when the network is available; without it, the next change with network tries.
     */
    private int adCounter = -1;
    private AppPreferences preferences;

    /**
     * preferences must already exist. onCreate calls this before super.onCreate so the theme
     * takes effect.
     */
    private void applyTheme() {
        if (preferences.isDarkMode()) {
            setTheme(R.style.AppThemeEscuro);
        }
    }

    /**
     * Must run after setContentView, since it looks up views. It also creates the handler and the
     * interstitial that showScreen and showInterstitial depend on.
     */
    public void setupUi() {

        handler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        titleView = (TextView) findViewById(R.id.tituloToolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the toolbar's navigation button; syncState sets the
        // indicator to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setDrawerIndicatorEnabled(true);

        drawerLayout.setDrawerShadow(R.drawable.sombra_drawer, GravityCompat.START);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_lateral);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Drawable dr = ContextCompat.getDrawable(this, R.drawable.fundo_drawer);
        navigationView.setItemBackground(dr);

        // Only the ad unit id is set here; loading happens in showInterstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_tela_cheia));

        // The drawer opens on a first run, which clearFirstTime records, and whenever the open-drawer
        // setting is on.
        if (preferences.isFirstTime() || preferences.isOpenDrawer()) {
            preferences.clearFirstTime();
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    public void showScreen(int id) {

        Fragment fragment = null;
        String categoria;

        switch (id) {
            case R.id.filmes:
                titleView.setText(getString(R.string.lista_filmes));
                categoria = "filmes";
                // Category screens share one fragment class and differ only in the category key
                // passed to newInstance.
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.series:
                titleView.setText(getString(R.string.lista_series));
                categoria = "series";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.novelas:
                titleView.setText(getString(R.string.lista_novelas));
                categoria = "novelas";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.esportes:
                titleView.setText(getString(R.string.lista_esportes));
                categoria = "esportes";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.animes:
                titleView.setText(getString(R.string.lista_animes));
                categoria = "animes";
                fragment = FragmentoLista.newInstance(categoria);
                break;
            case R.id.canais:
                titleView.setText(getString(R.string.lista_canais));
                categoria = "canais";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.radios:
                titleView.setText(getString(R.string.lista_radios));
                categoria = "radios";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.religiao:
                titleView.setText(getString(R.string.lista_religiosas));
                categoria = "religiao";
                fragment = FragmentoLista.newInstance(categoria);
                ListasIPTV.getInstance().trackEvent("categoria", "categoria", "selecionada: " + categoria);
                break;
            case R.id.nav_todas:
                titleView.setText(getString(R.string.todas_listas));
                fragment = new FragmentoTodas();
                break;
            case R.id.nav_avisos:
                titleView.setText(getString(R.string.avisos));
                fragment = new FragmentoAvisos();
                break;
            case R.id.nav_perguntas:
                titleView.setText(getString(R.string.perguntas));
                fragment = new FragmentoPerguntas();
                break;
            case R.id.nav_enviar:
                titleView.setText(getString(R.string.enviar_lista));
                fragment = new FragmentoEnviarLista();
                break;
            case R.id.nav_configs:
                titleView.setText(getString(R.string.configuracoes));
                fragment = new FragmentoConfigs();
                break;
        }

        if (fragment != null) {
            // Runs before the swap, so each successful screen change, including the launch screen,
            // passes through the ad counter.
            showInterstitial();

            final Fragment screen = fragment;

            // Posting to the handler runs the replace in a later pass of the main message loop.
            // commitAllowingStateLoss lets the commit proceed even after the state has been saved.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.conteudo, screen);
                    ft.commitAllowingStateLoss();
                }
            };

            handler.post(runnable);
        }

        drawerLayout.closeDrawers();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The dialog and request are built on every call but used only when an attempt is made. Each
     * listener callback dismisses the dialog, and the ad is shown only once it reports as loaded.
     * The counter resets when a load starts, whatever its outcome.
     */
    public void showInterstitial() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(R.string.carregando_ads)
                .build();
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("71440D31977DD69AE4A954199A935758")
                .build();

        if (AppUtils.isNetworkAvailable(this) && adCounter >= 2) {
            dialog.show();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dialog.dismiss();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    dialog.dismiss();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    dialog.dismiss();
                }
            });
            adCounter = 0;
        } else {
            adCounter++;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and the prevent-close warning is not spent on it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (preferences.isPreventClose() && !backPressed) {
                backPressed = true;
                AppUtils.showToast(this, R.string.sair_do_app);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // preferences must exist before applyTheme reads it, and the theme must be set before
        // super.onCreate.
        preferences = new AppPreferences(this);
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        AppUtils.promptRatingIfNeeded(this);

        setupUi();
        // Opens on the all-lists screen.
        showScreen(R.id.nav_todas);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Marking the item checkable and returning true lets the drawer show it as the selected
        // item.
        item.setCheckable(true);
        showScreen(item.getItemId());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ListasIPTV.getInstance().trackScreen("Main Activity");
    }
}
