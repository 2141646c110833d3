/*
 * Runs the main screen of a tunnel client: it loads server and network lists from the config()
 * JSON, saves the user's choices into AppPreferences, starts the PrinceInjector service and
 * mirrors the VPN state back onto the screen. onCreate binds the widgets, registers a fresh
 * ProfileConfig, fills both spinners for the mode picked with the two radio buttons, fetches the
 * remote config and binds PrinceInjector. loadServers and loadNetworks rebuild the spinner rows
 * and also the serversJson and networksJson snapshots, which startConnection later parses by
 * spinner position, so the lists must be loaded before a connect. Each onResume creates a
 * VpnManager whose service updates call refreshStatus; that method drives the buttons, indicator,
 * uptime and progress ring, and its one-shot flags are cleared only by disconnect.
 * showCustomTweakDialog appends user-built network entries to the config file and then reloads
 * both lists.
 */
package prince.dastan.vpn;

import static unnamed.StringDecoder.decode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.madina.socialvpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prince.dastan.vpn.service.PrinceInjector;
import prince.dastan.vpn.view.CircleProgressBar;
import prince.openconnect.api.GrantPermissionsActivity;
import prince.openconnect.core.OpenVpnService;
import prince.openconnect.core.VpnManager;

import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.CrashHandler;
import unnamed.CryptoUtil;
import unnamed.FlipAnimEndListener;
import unnamed.FlipFrameUpdater;
import unnamed.FlipItemUpdater;
import unnamed.FlipShareMenu;
import unnamed.NetworkAdapter;
import unnamed.NetworkUtil;
import unnamed.ProfileConfig;
import unnamed.ProfileRegistry;
import unnamed.ServerAdapter;
import unnamed.ShareItem;
import unnamed.UpdateCancelListener;
import unnamed.UpdateConfirmListener;
import unnamed.VpnStateObserver;

/**
 * Besides being the screen, the activity is the click listener for the connect and disconnect
 * buttons, the bottom-menu listener, the callback handed to PrinceInjector once serviceConnection
 * binds, and the callback given to ShareController from the tweak dialog.
 */
public class Main extends BaseActivity implements
View.OnClickListener, AdapterView.OnItemSelectedListener, ConfigFetchTask.ConfigFetchCallback, RadioGroup.OnCheckedChangeListener, PrinceInjector.InjectorCallback, CompoundButton.OnCheckedChangeListener, ShareController.ShareCallback, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate from AppPreferences.getInstance; its editor and preferences members are used
     * directly with string keys, and startConnection writes the values the injector service reads.
     */
    public AppPreferences prefs;
    /**
     * Taken from the process-wide SessionHolder at the end of onCreate; onClick synchronizes on it
     * before connecting, so it has to be assigned before the connect button can be pressed.
     */
    public SessionHolder.SessionState lock;
    /**
     * Replaced on every onResume after the previous instance is released, and released again in
     * onDestroy; disconnect and refreshStatus read its service, bound flag and stats, so both need
     * onResume to have run.
     */
    public VpnManager vpnSession;
    public ServerAdapter serverAdapter;
    public NetworkAdapter networkAdapter;
    /**
     * Rows for the profile spinner; loadServers always puts a placeholder row at index 0, so
     * spinner position p greater than 0 maps to index p - 1 of the serversJson array.
     */
    public ArrayList<JSONObject> serverList;
    /**
     * Rows for the network spinner; unlike serverList there is no placeholder, so a spinner
     * position is used directly as an index into the networksJson array.
     */
    public ArrayList<JSONObject> networkList;
    public ImageView menuButton;
    public Button connectButton, disconnectButton;
    public Spinner profileSpinner, networkSpinner, modeSpinner;
    public TextView bytesInView, bytesOutView, vpnIndicatorView, connectStateView, durationView, configVersionView, changeLogsView, expireDateView;
    /**
     * JSON text of the filtered arrays, each wrapped in an object under a single key; rebuilt only
     * at the end of a successful loadServers or loadNetworks and parsed again by startConnection.
     */
    public String serversJson, networksJson;
    public RadioButton mode1Radio, mode2Radio;
    public EditText payloadEdit, sniEdit, usernameEdit, passwordEdit;
    public CircleProgressBar progressBar;
    public PrinceInjector injector;
    /**
     * Marks that the final progress animation and the device check have run for the current
     * connection, so refreshStatus does them once however many updates arrive; disconnect clears
     * it.
     */
    public boolean statsFetched;
    /**
     * One latch per state handled in refreshStatus, each keeping that state's progress animation
     * from restarting on every service update; all are cleared together in disconnect.
     */
    public boolean progressShown30 = false, progressShown60 = false, progressShown90 = false, progressShown30Alt = false, progressShownIdle = false;

    /**
     * Index into the serversJson array of the server used for the last connect, either random or
     * spinner position minus one.
     */
    public int selectedServer;
    
    /**
     * Static, so it is shared by every instance; fetchServerConfig sets it to its argument, and
     * showAlert and showUpdateDialog pick their branch from it.
     */
    public static boolean online = false;
    /**
     * Registered anew in onCreate; its uuid is what requestVpnPermission passes to
     * GrantPermissionsActivity.
     */
    public ProfileConfig profile;

    public ServiceConnection serviceConnection;
    {
        statsFetched = false;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The binder is cast to PrinceInjector.InjectorBinder, and the service it returns
                // is kept so connect and disconnect can stop it directly.
                injector = ((PrinceInjector.InjectorBinder) service).getService();
                // Pointing the service's callback at this activity is how the injector reports
                // back through the InjectorCallback methods.
                injector.callback = Main.this;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Called only when the service goes away unexpectedly; clearing the field makes
                // the null checks in onClick and disconnect skip the stop call.
                injector = null;
            }
        };
    }

    /**
     * Launches GrantPermissionsActivity with the profile's uuid as an extra whose key is the
     * package name plus a suffix, and with a fixed action; it needs profile to be set, which
     * onCreate does, and it is reached from onActivityResult for request code 1.
     */
    public final void requestVpnPermission() {
        Intent intent = new Intent(Main.this, GrantPermissionsActivity.class);
        intent.putExtra(new StringBuilder(Main.this.getPackageName())
                        .append(decode(-8890976966668L)).toString(), profile.uuid.toString());
        intent.setAction(decode(-8916746770444L));
        startActivity(intent);
    }
    
    /**
     * Turns the current spinner picks into preference values for the injector and then starts the
     * service; any failure, such as missing JSON keys, an empty snapshot or unloaded lists, is
     * caught below and shown as a message, and in that case the service is not started.
     */
    public final void startConnection() {
        try {
            AppPreferences prefs = AppPreferences.getInstance(Main.this);
            JSONArray serversArray;
            JSONArray networksArray;

            int serverSelectedPosition = profileSpinner.getSelectedItemPosition();
            int networkSelectedPosition = networkSpinner.getSelectedItemPosition();

            // The two mode keys are always written as an opposite pair, so onCreate can restore
            // both radio buttons from them on the next launch.
            if (mode1Radio.isChecked()) {
                prefs.editor.putBoolean("isMode1", true).apply();
                prefs.editor.putBoolean("isMode2", false).apply();
            } else {
                prefs.editor.putBoolean("isMode1", false).apply();
                prefs.editor.putBoolean("isMode2", true).apply();
            }
            // Saving the raw spinner positions lets onCreate restore the same selections after the
            // lists are reloaded.
            prefs.editor.putInt("SERVER_SELECTED_POSITION", serverSelectedPosition).apply();
            prefs.editor.putInt("NETWORK_SELECTED_POSITION", networkSelectedPosition).apply();

            // Both snapshots come from loadServers and loadNetworks; if either was never built,
            // the JSON constructor throws and the catch at the end reports it.
            serversArray = new JSONObject(serversJson).getJSONArray(decode(-7958969063436L));
            networksArray = new JSONObject(networksJson).getJSONArray(decode(-8014803638284L));

            // Position 0 is the placeholder row, which picks a random server from the filtered
            // list; for example, with three servers position 0 yields 0, 1 or 2, while position 2
            // yields index 1.
            if (serverSelectedPosition == 0) {
                selectedServer = new Random().nextInt(serversArray.length());
            } else {
                selectedServer = serverSelectedPosition - 1;
            }

            // Server name and both port strings are read from the chosen entry and stored first,
            // so they are present in preferences before the host and proxy values are derived.
            JSONObject server = serversArray.getJSONObject(selectedServer);
            String serverName = server.getString(decode(-8074933180428L));
            prefs.editor.putString("SERVER_SELECTED_NAME", serverName).apply();

            String sshPort = server.getString(decode(-8096408016908L));
            prefs.editor.putString("SSH_PORT", sshPort).apply();

            String sslPort = server.getString(decode(-8143652657164L));
            prefs.editor.putString("SSL_PORT", sslPort).apply();

            // The network position is used unchanged, because networkList and the networks
            // snapshot are built in the same order with no placeholder.
            JSONObject network = networksArray.getJSONObject(networkSelectedPosition);
            String networkName = network.getString(decode(-8178012395532L));
            String payload = network.getString(decode(-8199487232012L));
            String sni = network.getString(decode(-8233846970380L));
            String proxy = network.getString(decode(-8251026839564L));
            String proxyPort = network.getString(decode(-8285386577932L));
            String tunnelType = network.getString(decode(-8328336250892L));
            String sshServer = network.getString(decode(-8362695989260L));

            // Tunnel type, network name, payload and SNI are stored as read; the host, proxy and
            // port values below depend on the tunnel type and on marker values in the network
            // entry.
            prefs.editor.putString("TUNNEL_TYPE", tunnelType).apply();
            prefs.editor.putString("NETWORK_SELECTED_NAME", networkName).apply();
            prefs.editor.putString("HTTP_PAYLOAD", payload).apply();
            prefs.editor.putString("SNI", sni).apply();

            // One tunnel type takes the host from the server entry alone; every other type joins a
            // network field, a separator and a server field into a single host string.
            if (tunnelType.equals(decode(-8392760760332L))) {
                prefs.editor.putString("SSH_HOST", server.getString(decode(-8397055727628L))).apply();
            } else {
                prefs.editor.putString("SSH_HOST", network.getString(decode(-8435710433292L))
                + decode(-8470070171660L) + server.getString(decode(-8478660106252L))).apply();
            }

            // When the network's proxy equals the marker value, the proxy comes from the server
            // entry, either alone or combined with a network field depending on tunnel type; any
            // other value is used literally as the proxy.
            if (proxy.equals(decode(-8517314811916L))) {
                if (tunnelType.equals(decode(-8521609779212L))) {
                    prefs.setProxy(server.getString(decode(-8525904746508L)));
                } else {
                    prefs.setProxy(network.getString(decode(-8564559452172L))
                    + decode(-8598919190540L) + server.getString(decode(-8607509125132L)));
                }
            } else {
                prefs.setProxy(network.getString(decode(-8646163830796L)));
            }

            // A proxy port equal to the marker value is replaced by a fixed default; otherwise the
            // network's own port field is stored.
            if (proxyPort.equals(decode(-8680523569164L))) {
                prefs.editor.putString("PROXY_PORT", decode(-8684818536460L)).apply();
            } else {
                prefs.editor.putString("PROXY_PORT", network.getString(decode(-8706293372940L))).apply();
            }
            // Started only after every preference above has been written; apply() updates the
            // in-memory preferences at once, so the service reads the new values even though the
            // disk write may still be pending.
            Intent injectorIntent = new Intent(Main.this, PrinceInjector.class)
            .setAction(decode(-8749243045900L));
            startService(injectorIntent);

        } catch (Exception e) {
            // The raw exception message is shown, so a missing key surfaces as the JSON library's
            // own text.
            showMessage(e.getMessage());
        }
    }

    /**
     * Spinner picks are not tracked as they change; startConnection reads getSelectedItemPosition
     * at connect time instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {}

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {}

    /**
     * handleBack is called in place of super, so the default back behaviour of finishing the
     * activity does not come from this method.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.handleBack();
    }

    @Override
    public void onClick(View view) {

        // Only the connect and disconnect buttons are registered with this listener in onCreate;
        // any other view id falls through both branches and does nothing.
        int id = view.getId();
        if (id == R.id.connect) {
            // A running injector is stopped before the new attempt, so the fresh start below
            // replaces the old session instead of adding a second one.
            if (PrinceInjector.isRunning) {
                if (injector != null) {
                    injector.stop();
                }
            }
            try {
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                // Both credential fields must be non-empty; on failure the method returns before
                // anything is saved or started.
                if (username.isEmpty() || password.isEmpty()) {
                    showMessage(decode(-5545197443084L));
                    return;
                }
                
                // Without a network the attempt ends here, so the typed credentials are saved only
                // when a connection is about to be started.
                if (!NetworkUtil.isConnected(this)) {
                    showMessage(decode(-5665456527372L));
                    return;
                } else {
                    // Stored so onCreate can refill the fields and checkDevice can send them to
                    // the panel.
                    prefs.editor.putString("USERNAME", username).apply();
                    prefs.editor.putString("PASSWORD", password).apply();
                    synchronized(lock) {
                        SystemClock.elapsedRealtime();
                    }
                    // startConnection catches its own exceptions, so the catch below handles
                    // failures from reading the fields and saving the credentials.
                    startConnection();
                    return;
                }
            } catch (Exception e) {
                showMessage(decode(-5768535742476L) + e.getMessage());
            }
        } else if (id == R.id.disconnect) {
            disconnect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The order here matters: widgets are looked up before adapters and listeners are
        // attached, and the session lock and service binding come last, after the screen is fully
        // set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The handler is installed as the default for every thread in the process, not only for
        // the UI thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        prefs = AppPreferences.getInstance(this);
        PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The toolbar is looked up but never configured further; navigation comes from the bottom
        // menu, whose selections go to onNavigationItemSelected.
        Toolbar toolbar = findViewById(R.id.toolbar);
        BottomNavigationView bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.setOnNavigationItemSelectedListener(this);
                         
        modeSpinner = findViewById(R.id.mode);
        profileSpinner = findViewById(R.id.profile);
        networkSpinner = findViewById(R.id.networks);
        usernameEdit = findViewById(R.id.vpn_username);
        passwordEdit = findViewById(R.id.vpn_password);
        expireDateView = findViewById(R.id.expire_date);

        // Register a new profile under the first free name
        String serverAddress = getString(R.string.app);
        ProfileConfig newProfile;
        // Holding the ProfileRegistry class lock keeps two concurrent creations from claiming the
        // same name between the lookup and the put.
        synchronized (ProfileRegistry.class) {
            int index = 0;
            // Tries makeName with index 0, 1, 2 and so on until findByName returns null; if names
            // for indexes 0 and 1 already exist, the new profile gets the index 2 name, and each
            // onCreate adds another profile and preferences file.
            while (true) {
                String profileName = ProfileRegistry.makeName(serverAddress, index);
                if (ProfileRegistry.findByName(profileName) == null) {
                    String uuid = UUID.randomUUID().toString();
                    // Each profile gets its own private preferences file named after a random
                    // uuid; commit() writes it synchronously before the ProfileConfig is built
                    // from it.
                    SharedPreferences profilePrefs = ProfileRegistry.context.getSharedPreferences("profile-" + uuid, MODE_PRIVATE);
                    profilePrefs.edit().putString("server_address", serverAddress).commit();
                    newProfile = new ProfileConfig(profilePrefs, uuid, profileName);
                    ProfileRegistry.profiles.put(uuid, newProfile);
                    break;
                }
                index++;
            }
        }
        profile = newProfile;
        bytesInView = findViewById(R.id.bytes_in);
        bytesOutView = findViewById(R.id.bytes_out);
        durationView = findViewById(R.id.duration_stats);
        progressBar = findViewById(R.id.custom_progressBar);
        connectButton = findViewById(R.id.connect);
        disconnectButton = findViewById(R.id.disconnect);
        menuButton = findViewById(R.id.menu);

        // The flip menu is rebuilt from scratch on every tap, with a fresh item list and fresh
        // animators.
        menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<ShareItem> shareItemList = new ArrayList<>();
                    // Each item takes a title, white text and a distinct background colour given
                    // as a signed ARGB int; the last argument is null for all five.
                    shareItemList.add(new ShareItem(decode(-391236687884L), Color.WHITE, -12364644, null));
                    shareItemList.add(new ShareItem(decode(-421301458956L), Color.WHITE, -11046774, null));
                    shareItemList.add(new ShareItem(decode(-455661197324L), Color.WHITE, -9567360, null));
                    shareItemList.add(new ShareItem(decode(-511495772172L), Color.WHITE, -13726889, null));
                    shareItemList.add(new ShareItem(decode(-558740412428L), Color.WHITE, -11046774, null));

                    FlipShareMenu flipShareMenu = new FlipShareMenu(Main.this.getBaseContext(), Main.this.getWindow(), menuButton);
                    flipShareMenu.setShareItemList(shareItemList);

                    // Every item's flip lasts 100 ms, and a translucent black backdrop is drawn
                    // behind the menu.
                    flipShareMenu.setItemDuration(100);
                    flipShareMenu.setBackgroundColor(0x60000000);
                    flipShareMenu.setAnimType(1);
                    flipShareMenu.setSeparateLineColor(Color.TRANSPARENT);

                    // The animation setup below reads item 0 unconditionally, so an empty item
                    // list is rejected with an exception first.
                    if (flipShareMenu.shareItems.size() == 0) {
                        throw new RuntimeException("At least set one shareItem");
                    }
                    // One flip animation per item, each started when the previous one ends
                    flipShareMenu.itemAnimators.clear();
                    for (int i = 0; i < flipShareMenu.shareItems.size(); i++) {
                        ArrayList<Animator> animators = new ArrayList<>();
                        int animType = flipShareMenu.animType;
                        ValueAnimator frameAnimator;
                        // animType picks the frame animator: 1 swings from 0 up to 3 and back, 2
                        // swings down to -3 and back, any other value holds 0; setAnimType(1)
                        // above means the first branch runs.
                        if (animType != 1) {
                            if (animType != 2) {
                                frameAnimator = ValueAnimator.ofFloat(0.0F);
                            } else {
                                frameAnimator = ValueAnimator.ofFloat(0.0F, -3.0F, 0.0F);
                            }
                        } else {
                            frameAnimator = ValueAnimator.ofFloat(0.0F, 3.0F, 0.0F);
                        }
                        frameAnimator.addUpdateListener(new FlipFrameUpdater(flipShareMenu));
                        // Values for item i go from -90 past 8 and settle at 0, and
                        // FlipItemUpdater applies them to that item while the frame animator plays
                        // in parallel.
                        ValueAnimator flipAnimator = ValueAnimator.ofFloat(-90.0F, 8.0F, 0.0F);
                        flipAnimator.addUpdateListener(new FlipItemUpdater(flipShareMenu, i));
                        animators.add(flipAnimator);
                        animators.add(frameAnimator);
                        AnimatorSet set = new AnimatorSet();
                        // Each set lasts itemDuration with linear timing, so five items chained
                        // end to end take about 500 ms.
                        set.setDuration(flipShareMenu.itemDuration);
                        set.setInterpolator(new LinearInterpolator());
                        set.playTogether(animators);
                        flipShareMenu.itemAnimators.add(set);
                        set.addListener(new FlipAnimEndListener(flipShareMenu, i));
                    }
                    // Only the first set is started here; the end listener attached to each set
                    // carries the chain through the other items.
                    flipShareMenu.itemAnimators.get(0).start();

                    flipShareMenu.setOnFlipClickListener(new FlipShareMenu.OnFlipClickListener() {});
                }

            });

        mode1Radio = findViewById(R.id.rmode1);
        mode2Radio = findViewById(R.id.rmode2);
        // Mode 1 is restored through isMode1() and mode 2 from its raw key; startConnection always
        // writes both keys.
        mode1Radio.setChecked(prefs.isMode1());
        mode2Radio.setChecked(prefs.preferences
        .getBoolean("isMode2", false));

        serverList = new ArrayList<>();
        // The adapter is attached before loadServers fills the list, so the notifyDataSetChanged
        // call inside it redraws this spinner.
        serverAdapter = new ServerAdapter(this, serverList);
        profileSpinner.setAdapter(serverAdapter);
        // The saved mode picks which type value the server entries are filtered by.
        loadServers(decode(prefs.isMode1() ? -4501520390156L : -4527290193932L));
        // The saved position is applied only after the list is reloaded, so it refers to the new
        // rows, with row 0 as the placeholder.
        profileSpinner.setSelection(prefs.preferences
        .getInt("SERVER_SELECTED_POSITION", 0));

        networkList = new ArrayList<>();
        networkAdapter = new NetworkAdapter(this, networkList);
        networkSpinner.setAdapter(networkAdapter);

        // Networks are filtered the same way, using the type value tied to the current mode.
        loadNetworks(decode(prefs.isMode1() ? -4553059997708L : -4578829801484L));
        networkSpinner.setSelection(prefs.preferences.getInt("NETWORK_SELECTED_POSITION", 0));

        // Credentials saved on the last connect are put back so the user does not retype them.
        usernameEdit.setText(prefs.getUsername());
        passwordEdit.setText(prefs.getPassword());

        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);

        // The app initializer runs before checkDevice sends its first request with the stored
        // credentials.
        AppInitializer.init(this.getApplicationContext());
        // This status value matches neither check in onResponse, so a call from here can only
        // update the expiry label, never disconnect.
        checkDevice(decode(-4604599605260L));

        connectStateView = findViewById(R.id.connect_switch_state);
        vpnIndicatorView = findViewById(R.id.vpn_indicator);
        changeLogsView = findViewById(R.id.changeLogs);
        configVersionView = findViewById(R.id.configVersion);
        TextView buildVersionView = findViewById(R.id.buildVersion);
        String versionCode;
        try {
            // The numeric version code from the package manager is shown; if the package cannot be
            // found, a fixed fallback string is used instead.
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = decode(-11446482507788L);
        }
        StringBuilder buildVersionText = new StringBuilder()
            .append(decode(-4630369409036L))
            .append(versionCode);
        buildVersionView.setText(buildVersionText.toString());
        try {
            // Change log and config version come from the local config(); when a key is missing,
            // JSONException is ignored and the view keeps its layout text.
            changeLogsView.setText(config().getString(decode(-4699088885772L)));
        } catch (JSONException ignored) {}
        try {
            configVersionView.setText(decode(-4754923460620L) + config()
                                      .getString(decode(-4827937904652L)));
        } catch (JSONException ignored) {}
        // This fetch overlaps with the one in onResume, which runs right after onCreate, so a
        // first launch starts two requests.
        fetchServerConfig(true);
        SessionHolder holder;
        // The SessionHolder singleton is created lazily under its class lock, and its state is
        // then read under the holder's own lock.
        synchronized (SessionHolder.class) {
            if (SessionHolder.instance == null) {
                SessionHolder.instance = new SessionHolder();
            }
            holder = SessionHolder.instance;
        }
        synchronized (holder) {
            lock = holder.state;
        }
        Intent injectorIntent = new Intent(Main.this, PrinceInjector.class);
        // BIND_AUTO_CREATE creates PrinceInjector if it is not running; injector stays null until
        // onServiceConnected fires.
        bindService(injectorIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Update shows a toast and forces a refetch, clear and exit open confirmation dialogs, and
        // unknown items go to super; handled items return true to consume the event.
        switch (item.getItemId()) {
            case R.id.menu_update:
                Toast.makeText(this, decode(-10248186632204L), Toast.LENGTH_SHORT).show();
                fetchServerConfig(true);
                break;
            case R.id.menu_clear:
                showClearDataDialog();
                break;
            case R.id.menu_exit:
                showExitDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true for every item, known or not, marks the tapped item as selected in the
        // bottom bar.
        switch (item.getItemId()) {
            case R.id.menu_updates:
                // The update dialog is cancelable; its confirm and cancel actions are handled by
                // the UpdateConfirmListener and UpdateCancelListener classes, each given this
                // activity.
                AlertDialog.Builder updateDialog = new AlertDialog.Builder(Main.this);
                updateDialog.setCancelable(true);
                updateDialog.setTitle(decode(-4862297643020L));
                updateDialog.setMessage(decode(-4926722152460L));
                updateDialog.setPositiveButton(decode(-5326154110988L), new UpdateConfirmListener(this));
                updateDialog.setNegativeButton(decode(-5356218882060L), new UpdateCancelListener(this));
                updateDialog.show();
                break;
            case R.id.menu_tweaks:
                showCustomTweakDialog();
                break;
            case R.id.menu_exit:
                showExitDialog();
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Release and unbind are each wrapped in their own catch, so a failure in one, such as
        // vpnSession being null, does not stop the other or skip super.onDestroy.
        try {
            vpnSession.release();
        } catch (Exception ignored) {}
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                // Cleared right after unbinding because onServiceDisconnected is not called for a
                // deliberate unbind.
                injector = null;
            }
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The previous manager is released first so only one VpnManager per activity stays active
        // across pause and resume cycles.
        if (vpnSession != null) {
            vpnSession.release();
        }
        vpnSession = new VpnManager(this, true) {
            @Override
            public void onServiceUpdate(OpenVpnService vpnService) {
                // Locking on the service makes the null check and the assignment of listener
                // atomic for threads that lock the same object, so the activity is added to the
                // observer once even across resumes.
                synchronized (vpnService) {
                    VpnStateObserver observer = vpnService.stateObserver;
                    if (observer != null && vpnService.listener == null) {
                        vpnService.listener = Main.this;
                        observer.addListener(Main.this);
                    }
                }
                // Every service update redraws the screen, whether or not this call did the
                // registration.
                Main.this.refreshStatus(vpnService);
            }

            @Override
            public void onRetryMessage(String error) {
                // Retry messages are always shown; the line is hidden again by refreshStatus when
                // the state becomes 4 or 5.
                Main.this.showRetries(true, error);
            }
        };
        // Refetching on every resume keeps the config current after returning from other screens.
        fetchServerConfig(true);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK leads to the permission screen; all other results are
        // just passed to super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    requestVpnPermission();
                } catch (Exception e) {
                    showMessage(decode(-8813667555340L) + e.getMessage());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the injector when bound and the VPN through vpnSession, then resets every one-shot
     * flag so the next connection replays the progress animations and the device check; vpnSession
     * must already exist from onResume.
     */
    public final void disconnect() {
        if (injector != null) {
            injector.stop();
        }
        vpnSession.service.stopVpn();
            statsFetched = false;
            progressShownIdle = false;
            progressShown30Alt = false;
            progressShown30 = false;
            progressShown60 = false;
            progressShown90 = false;

    }

    /**
     * Rebuilds the network spinner rows and the networksJson snapshot from the config's Networks
     * array, keeping only entries whose type field equals tunnelType; any exception is shown as a
     * message.
     */
    public final void loadNetworks(String tunnelType) {
        try {

            // Clearing first keeps rows from a previous mode from mixing with the new ones.
            if (!networkList.isEmpty()) {
                networkList.clear();
            }

            JSONArray networks = null;
            try {
                networks = config().getJSONArray("Networks");
            } catch (Exception ignored) {}
            JSONArray networksArray = new JSONArray();
            // A matching entry missing any of the nine fields throws and ends the loop;
            // networksJson is only assigned at the end, so it keeps its earlier value in that
            // case.
            for (int i = 0; i < networks.length(); i++) {

                JSONObject network = networks.getJSONObject(i);
                // Example: entries A and C have type x and B has type y; filtering on x gives rows
                // A, C and a snapshot with A, C in the same order, so spinner position 1 means C.
                if (network.getString(decode(-7039846062092L)).equals(tunnelType)) {
                    // The row object holds only the display fields, while the snapshot entry
                    // carries all nine fields that startConnection reads.
                    JSONObject networkItem = new JSONObject();
                    JSONObject networkEntry = new JSONObject();

                    String networkName = network.getString(decode(-7061320898572L));
                    String payload = network.getString(decode(-7082795735052L));
                    String sni = network.getString(decode(-7117155473420L));
                    String proxy = network.getString(decode(-7134335342604L));
                    String proxy_port = network.getString(decode(-7168695080972L));
                    String tunnel_type = network.getString(decode(-7211644753932L));
                    String ssh_server = network.getString(decode(-7246004492300L));
                    String udpgw_port = network.getString(decode(-7280364230668L));
                    String use_pubkey = network.getString(decode(-7310429001740L));

                    networkItem.put(decode(-7331903838220L), networkName);
                    networkItem.put(decode(-7353378674700L), ssh_server);
                    networkEntry.put(decode(-7387738413068L), networkName);
                    networkEntry.put(decode(-7409213249548L), payload);
                    networkEntry.put(decode(-7443572987916L), sni);
                    networkEntry.put(decode(-7460752857100L), proxy);
                    networkEntry.put(decode(-7495112595468L), proxy_port);
                    networkEntry.put(decode(-7538062268428L), tunnel_type);
                    networkEntry.put(decode(-7572422006796L), ssh_server);
                    networkEntry.put(decode(-7606781745164L), udpgw_port);
                    networkEntry.put(decode(-7636846516236L), use_pubkey);
                    networksArray.put(networkEntry);
                    networkList.add(networkItem);
                }
            }
            // Called once after the loop so the spinner redraws a single time with the complete
            // list.
            networkAdapter.notifyDataSetChanged();
            JSONObject networksJson = new JSONObject();
            networksJson.put(decode(-7658321352716L), networksArray);
            this.networksJson = networksJson.toString();
        } catch (Exception e) {
            showMessage(decode(-7718450894860L) + e.getMessage());
        }
    }

    /**
     * Starts a ConfigFetchTask against the panel's app endpoint with the local config value
     * attached; the result returns through this activity's ConfigFetchCallback methods, and
     * nothing is sent when the device has no network.
     */
    public void fetchServerConfig(boolean bypassCache) {
        // The flag is set before the request leaves, so the callbacks that branch on online see
        // this call's argument.
        online = bypassCache;
        ConfigFetchTask task = new ConfigFetchTask(this);
        task.url = prefs.getPanelAddress() + "/api/app?json=YOUR_CONFIG_KEY";
        try {
            // If the local config lacks the key, configValue is simply left unset and the request
            // still goes out.
            task.configValue = config().getString(decode(-9032710887436L));
        } catch (JSONException ignored) {
        }
        task.callback = this;

        if (NetworkUtil.isConnected(this)) {
            try {
                // Exceptions from starting the task are ignored, so a failed start leaves the
                // screen unchanged without any message.
                task.execute(task.url);
            } catch (Exception ignored) {}
        }
    }

    /**
     * When online is false only a fixed toast appears and message is dropped; otherwise a dialog
     * shows a fixed prefix followed by message.
     */
    public void showAlert(String message) {
        if (online == false) {
            Toast.makeText(this, decode(-9780035196940L), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(decode(-9930359052300L));
            alertDialog.setMessage(decode(-9973308725260L) + message);
            alertDialog.setPositiveButton(decode(-10209531926540L), null);
            alertDialog.show();
        }
    }

    /**
     * Shows days left until the expiry text from the panel; a special marker value shows fixed
     * text, and the view may be null if this runs before onCreate has bound it.
     */
    public void showExpireDate(String expire_text) {
        if (expireDateView == null) {
            return;
        }
        if (expire_text.equals(decode(-6107838158860L))) {
            expireDateView.setText(decode(-6129312995340L));
        } else {
			
            // Anything after the first separator is cut off before the remaining text is split
            // into its parts.
            if (expire_text.contains(decode(-6240982145036L)))
            expire_text = expire_text.split(decode(-6249572079628L))[0];
            String[] expireArrays = expire_text.split(decode(-6258162014220L));
            Calendar expireCalendar = Calendar.getInstance();
            // Parts 0, 1 and 2 are read as year, month and day; Calendar counts months from 0,
            // hence the minus one, and the time of day is left as it was from getInstance.
            expireCalendar.set(Integer.valueOf(expireArrays[0]), Integer.valueOf(expireArrays[1]) - 1, Integer.valueOf(expireArrays[2]));
            Calendar nowCalendar = Calendar.getInstance();
            // The millisecond difference is divided by 86,400,000 and truncated toward zero, so
            // 10.5 days ahead shows 10 and a past date gives zero or a negative count.
            long days = (expireCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24);

            StringBuilder expire_remaining = new StringBuilder()
                .append(decode(-6193737504780L))
                .append(String.format(decode(-6266751948812L), days));

            expireDateView.setText(expire_remaining.toString());



        }
    }

    /**
     * When online is false the user must choose, since the dialog cannot be cancelled: reload the
     * lists for the current mode or delete a file from the app's files directory; when online is
     * true the lists and the version and change-log views are refreshed at once.
     */
    public void showUpdateDialog(String msg) {
        if (online == false) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(decode(-9402078074892L));
            alertDialog.setMessage(decode(-9475092518924L) + msg + decode(-9616826439692L));
            alertDialog.setPositiveButton(decode(-9719905654796L), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (prefs.isMode1()) {
                                // Servers are reloaded before networks in every branch; the type
                                // strings passed follow the saved mode, just as in onCreate.
                                loadServers(decode(-394663948L));
                                loadNetworks(decode(-26164467724L));
                            } else {
                                loadServers(decode(-51934271500L));
                                loadNetworks(decode(-77704075276L));
                            }
                            Toast.makeText(Main.this, decode(-103473879052L), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {}
                    }
                });
            alertDialog.setNegativeButton(decode(-9749970425868L), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the named file in getFilesDir() is removed; the lists already
                        // loaded stay as they are until the next reload.
                        File configFile = new File(getFilesDir(), decode(-172193355788L));
						configFile.delete();

                    }
                });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            // The online branch skips any prompt and reloads straight away, then rereads version
            // and change log from config() for the views.
            if (prefs.isMode1()) {
                loadServers(decode(-9067070625804L));
                loadNetworks(decode(-9092840429580L));
            } else {
                loadServers(decode(-9118610233356L));
                loadNetworks(decode(-9144380037132L));
            }
            Toast.makeText(Main.this, decode(-9170149840908L), Toast.LENGTH_SHORT).show();
            try {
                configVersionView.setText(decode(-9238869317644L) + config().getString(decode(-9311883761676L)));
            } catch (JSONException ignored) {}
            try {
                changeLogsView.setText(config().getString(decode(-9346243500044L)));
            } catch (JSONException ignored) {}

        }
    }

    /**
     * Sends the stored credentials, the Android ID and the device model to the panel in one GET
     * request, then updates the expiry label or, for a matching status, disconnects; status tells
     * which caller this is, since onCreate and refreshStatus pass different values.
     */
    public void checkDevice(final String status) {
        String deviceUrl = prefs.getPanelAddress() + "/api/android/device";

        final String username = prefs.getUsername();
        final String password = prefs.getPassword();
        final String modelName = Build.MODEL;
        // The Android ID is read from Settings.Secure through the content resolver.
        final String android_id = Settings.Secure.getString(getContentResolver(), decode(-5845845153804L));

        // Each value is passed through Uri.encode before being appended after its query-parameter
        // prefix, so spaces and reserved characters in credentials or the model name do not break
        // the URL.
        deviceUrl = new StringBuilder(deviceUrl)
            .append(decode(-5893089794060L))
            .append(Uri.encode(username))
            .append(decode(-5940334434316L))
            .append(Uri.encode(password))
            .append(decode(-5987579074572L))
            .append(Uri.encode(android_id))
            .append(decode(-6039118682124L))
            .append(Uri.encode(modelName))
            .append(decode(-6103543191564L))
            .toString();

        // A new Volley queue is made for every call and stopped on every path below, so its worker
        // threads do not outlive the request.
        final RequestQueue queue = Volley.newRequestQueue(this);
        final StringRequest request = new StringRequest(Request.Method.GET, deviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        // When the result field matches, the expiry is shown, with an extra
                        // message only for the matching status; otherwise, for a matching status,
                        // the tunnel is disconnected and a message shown.
                        if (result.getString(decode(-3956059543564L)).equals(decode(-4011894118412L))) {
                            if (status.equals(decode(-4033368954892L))) {
                                showMessage(decode(-4054843791372L));
                            }
                            showExpireDate(result.getString(decode(-4157923006476L)));
                        } else {
                            if (status.equals(decode(-4187987777548L))) {
                                disconnect();
                                showMessage(decode(-4209462614028L));
                            }
                        }
                        // After a successful parse the queue is stopped; parse errors and network
                        // errors also clear the cache before stopping.
                        queue.stop();
                    } catch (Exception ignored) {
                        queue.getCache().clear();
                        queue.stop();
                    }
                }
            }, new Response.ErrorListener() {
                @
                Override
                public void onErrorResponse(VolleyError error) {
                    queue.getCache().clear();
                    queue.stop();
                }
            });
        queue.add(request);
    }

    /**
     * payloadEdit is assigned only when showCustomTweakDialog builds its view, so this fills the
     * tweak dialog's payload field.
     */
    public void onPayloadGenerated(String payload) {
        payloadEdit.setText(payload);
    }

    /**
     * The retry view is looked up on each call, and show decides between VISIBLE and GONE.
     */
    public void showRetries(boolean show, String message) {
        TextView retryTextView = findViewById(R.id.reconnect_retries_view);
        retryTextView.setText(message);
        retryTextView.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    /**
     * Called on every service update: the state number indexes stateNames for the label, and the
     * byte counters show text only while vpnSession is bound.
     */
    public void refreshStatus(OpenVpnService vpnService) {

        int state = vpnService.getState();
        connectStateView.setText(vpnService.stateNames[state]);
        bytesInView.setText(
            vpnSession.bound ?

            vpnSession.context.getString(R.string.bytes_in,
                                   OpenVpnService.formatBytes(vpnSession.stats.rxBytes, false))

            : "");
        bytesOutView.setText(vpnSession.bound ?
                             vpnSession.context.getString(R.string.bytes_out,
                                                    OpenVpnService.formatBytes(vpnSession.stats.txBytes, false))

                             : "");
        // States 1, 2, 3 and 6 share one red look with only disconnect visible and input locked,
        // state 4 is drawn green with an uptime line, and state 5 brings back the connect button
        // and unlocks the controls; any other value leaves the views as they were.
        switch (state) {

            case 3:
             vpnIndicatorView.setText(decode(-10329791010828L));
             vpnIndicatorView.setTextColor(Color.RED);
             connectButton.setVisibility(View.GONE);
             disconnectButton.setVisibility(View.VISIBLE);
             connectStateView.setTextColor(Color.RED);
             setControlsEnabled(false);
             break;

            case 1:
            vpnIndicatorView.setText(decode(-10377035651084L));
            vpnIndicatorView.setTextColor(Color.RED);
            connectButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            connectStateView.setTextColor(Color.RED);
            setControlsEnabled(false);
            break;

            case 2:
            vpnIndicatorView.setText(decode(-10424280291340L));
            vpnIndicatorView.setTextColor(Color.RED);
            connectButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            connectStateView.setTextColor(Color.RED);
            setControlsEnabled(false);
            break;


            case 6:
            vpnIndicatorView.setText(decode(-10471524931596L));
            vpnIndicatorView.setTextColor(Color.RED);
            connectButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            connectStateView.setTextColor(Color.RED);
            setControlsEnabled(false);
            break;
            
            case 4:
            {
                vpnIndicatorView.setText(decode(-10518769571852L));
                vpnIndicatorView.setTextColor(Color.GREEN);
                connectButton.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.VISIBLE);
                connectStateView.setTextColor(Color.GREEN);
                setControlsEnabled(false);
                // Entering state 4 hides any leftover retry message from earlier attempts.
                showRetries(false, decode(-10561719244812L));

                StringBuilder durationString = new StringBuilder();
                durationString.append(getString(R.string.uptime))
                .append(decode(-10566014212108L));

                // Uptime is measured from the service's startTime to now in whole seconds.
                long diff = new Date().getTime() - vpnService.startTime.getTime();
                long seconds = diff / 1000;

                // Format duration
                if (seconds >= 86400) {
                    durationString.append(String.format(decode(-26530407651340L), seconds / 86400));
                }
                if (seconds >= 3600) {
                    seconds %= 86400;
                    durationString.append(String.format(decode(-26556177455116L), seconds / 3600));
                }
                seconds %= 3600;
                durationString.append(String.format(decode(-26590537193484L), seconds / 60, seconds % 60));

                durationView.setText(durationString.toString());
                break;
            }

            // Without a break this case simply reaches the end of the switch, since it is the last
            // label.
            case 5:
             vpnIndicatorView.setText(decode(-10574604146700L));
             vpnIndicatorView.setTextColor(Color.RED);
             connectButton.setVisibility(View.VISIBLE);
             disconnectButton.setVisibility(View.GONE);
             connectStateView.setTextColor(Color.RED);
             showRetries(false, decode(-10621848786956L));
             setControlsEnabled(true);
             
                        }
        // refreshStatus runs on every update, so each state sets its ring value once and then
        // latches its flag: 3 and 6 go to 30, 1 to 60, 2 to 90, 4 to 100 in green and 5 back to 0.
        if (state == 3) {
            if (progressShown30 == false) {
                progressBar.setProgressWithAnimation(30);
                progressBar.setColor(Color.RED);
                progressShown30 = true;
            }
        } else if (state == 1) {
            if (progressShown60 == false) {
                progressBar.setProgressWithAnimation(60);
                progressBar.setColor(Color.RED);
                progressShown60 = true;
            }
        } else if (state == 2) {
            if (progressShown90 == false) {
                progressBar.setProgressWithAnimation(90);
                progressBar.setColor(Color.RED);
                progressShown90 = true;
            }
        } else if (state == 4) {
            if (statsFetched == false) {
                progressBar.setProgressWithAnimation(100);
                progressBar.setColor(Color.GREEN);
                // The device check runs once per connection, when state 4 is first seen, with a
                // status value that lets checkDevice disconnect.
                checkDevice(decode(-10626143754252L));
                statsFetched = true;
            }
        } else if (state == 5) {
            if (progressShownIdle == false) {
                progressBar.setProgressWithAnimation(0);
                progressBar.setColor(Color.RED);
                progressShownIdle = true;
            }
        } else if (state == 6) {
            if (progressShown30Alt == false) {
                progressBar.setProgressWithAnimation(30);
                progressBar.setColor(Color.RED);
                progressShown30Alt = true;
            }
        }
    }

    /**
     * Sets both radio buttons explicitly and reloads both lists with the type values for the
     * chosen mode; the mode is not saved here, since startConnection stores it on the next
     * connect.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.rmode1:
                mode1Radio.setChecked(true);
                mode2Radio.setChecked(false);
                loadServers(decode(-11450777475084L));
                loadNetworks(decode(-11476547278860L));
                break;

            case R.id.rmode2:
                mode1Radio.setChecked(false);
                mode2Radio.setChecked(true);
                loadServers(decode(-11502317082636L));
                loadNetworks(decode(-11528086886412L));
                break;
        }
    }

    /**
     * Rebuilds the server spinner rows and the serversJson snapshot from the config's Servers
     * array, keeping only entries whose type equals serverType; any exception is shown as a
     * message.
     */
    public final void loadServers(String serverType) {
        try {
            if (!serverList.isEmpty()) {
                serverList.clear();
            }
            // The placeholder row always goes in first and has no matching snapshot entry, which
            // is why startConnection subtracts one from the position and treats 0 as a random
            // pick.
            final JSONObject defaultServer = new JSONObject();
            defaultServer.put(decode(-6322586523660L), decode(-6344061360140L));
            serverList.add(defaultServer);
            JSONArray servers = null;
            try {
                servers = config().getJSONArray("Servers");
            } catch (Exception ignored) {}
            JSONArray serversArray = new JSONArray();
            // Example: Servers holds P of type a, Q of type b and R of type a; filtering on a
            // gives rows placeholder, P, R and a snapshot with P, R, so spinner position 2 selects
            // R.
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                if (server.getString(decode(-6425665738764L)).equals(serverType)) {
                    JSONObject serverItem = new JSONObject();
                    JSONObject serverEntry = new JSONObject();

                    // All five fields must be present in a matching entry, or the load stops and
                    // serversJson keeps its previous value.
                    String serverName = server.getString(decode(-6447140575244L));
                    String defaultDomain = server.getString(decode(-6468615411724L));
                    String domain1 = server.getString(decode(-6507270117388L));
                    String domain2 = server.getString(decode(-6554514757644L));
                    String domain3 = server.getString(decode(-6588874496012L));

                    serverItem.put(decode(-6610349332492L), serverName);
                    serverEntry.put(decode(-6631824168972L), serverName);
                    serverEntry.put(decode(-6653299005452L), defaultDomain);
                    serverEntry.put(decode(-6691953711116L), domain1);
                    serverEntry.put(decode(-6739198351372L), domain2);
                    serverEntry.put(decode(-6773558089740L), domain3);
                    serversArray.put(serverEntry);
                    serverList.add(serverItem);
                }
            }
            serverAdapter.notifyDataSetChanged();
            JSONObject serversJson = new JSONObject();
            serversJson.put(decode(-6795032926220L), serversArray);

            this.serversJson = serversJson.toString();
        } catch (Exception e) {
            showMessage(decode(-6850867501068L) + e.getMessage());
        }
    }

    @
    Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is not shown, whatever super added to it.
        super.onCreateOptionsMenu(menu);
        return false;
    }

    /**
     * Builds the custom tweak dialog, whose three modes show different inputs, and on save appends
     * a new network entry to the config file, reloads the lists and selects the new entry by name.
     */
    public final void showCustomTweakDialog() {
        View rootView = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
        final EditText tweakName = rootView.findViewById(R.id.custom_tweak_name);
        final Spinner tweakMode = rootView.findViewById(R.id.custom_tweak_mode);
        final TextView tweakModeTitle = rootView.findViewById(R.id.tweak_mode_title);
        // These two views are stored in fields, not locals, so onPayloadGenerated and the
        // listeners below write to the fields of the newest dialog.
        payloadEdit = rootView.findViewById(R.id.custom_tweak_edit);
        sniEdit = rootView.findViewById(R.id.custom_tweak_sni);
        final EditText proxyEdit = rootView.findViewById(R.id.custom_tweak_proxy);
        final EditText proxyPortEdit = rootView.findViewById(R.id.custom_tweak_proxy_port);
        final Switch defaultProxySwitch = rootView.findViewById(R.id.custom_tweak_default_proxy);
        final View proxyLayout = rootView.findViewById(R.id.custom_tweak_proxy_layout);
        final View sniLayout = rootView.findViewById(R.id.custom_tweak_sni_layout);
        final ImageView generateButton = rootView.findViewById(R.id.custom_tweak_generate);
        final String[] tweakOptions = new String[] {
            decode(-5403463522316L),
            decode(-5424938358796L),
            decode(-5442118227980L)
        };
        tweakMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, tweakOptions));
        // The first mode is selected without animation before the listener is attached.
        tweakMode.setSelection(0, false);

        tweakMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 1 hides the generator, proxy and SNI fields; position 0 shows generator
                // and proxy, hides SNI and is the only one that shows the default-proxy switch;
                // any other position shows generator, proxy and SNI.
                if (position == 1) {
                    generateButton.setVisibility(View.GONE);
                    tweakModeTitle.setText(decode(-661819627532L));
                    sniEdit.setHint(decode(-700474333196L));
                    payloadEdit.setHint(decode(-717654202380L));
                    proxyLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                } else if (position == 0) {
                    generateButton.setVisibility(View.VISIBLE);
                    tweakModeTitle.setText(decode(-790668646412L));
                    sniEdit.setHint(decode(-825028384780L));
                    payloadEdit.setHint(getString(R.string.payload_hint));
                    proxyLayout.setVisibility(View.VISIBLE);
                    sniLayout.setVisibility(View.GONE);
                    defaultProxySwitch.setVisibility(View.VISIBLE);
                    // This early return skips the line below, so only position 0 keeps the switch
                    // visible.
                    return;
                } else {
                    generateButton.setVisibility(View.VISIBLE);
                    tweakModeTitle.setText(decode(-842208253964L));
                    sniEdit.setHint(decode(-876567992332L));
                    payloadEdit.setHint(getString(R.string.payload_hint));
                    proxyLayout.setVisibility(View.VISIBLE);
                    sniLayout.setVisibility(View.VISIBLE);
                }
                defaultProxySwitch.setVisibility(View.GONE);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        defaultProxySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Turning the default proxy on hides the proxy inputs, since save then stores
                    // fixed proxy values instead of the typed ones.
                    if (defaultProxySwitch.isChecked()) {
                        proxyLayout.setVisibility(View.GONE);
                    } else {
                        proxyLayout.setVisibility(View.VISIBLE);
                    }
                    try {
                        JSONArray servers = null;
                        try {
                            servers = config().getJSONArray("Servers");
                        } catch (Exception ignored) {}
                        int i = 0;
                        // Stops at the first server whose field equals the profile spinner's
                        // selected item text, or at the end of the array.
                        while (true) {
							if (i >= servers.length())
								break;
                            if (servers.getJSONObject(i).getString(decode(-5523722606604L)).equals(Main.this.profileSpinner.getSelectedItem().toString()))
                                break;
							i++;
						}
                        // Turning the switch off fills the proxy and port inputs with fixed
                        // starting values.
                        if (!isChecked) {
                            proxyEdit.setText(decode(-893747861516L));
                            proxyPortEdit.setText(decode(-898042828812L));
                        }
                    } catch (Exception ignored) {}
                }
            });

        final Button saveButton = rootView.findViewById(R.id.custok_tweak_save);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created, not shown, so the save listener can dismiss it; show() is called
        // at the end of the method.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(decode(-5467888031756L));
        alertDialog.setView(rootView);

        generateButton.setOnClickListener(new View.OnClickListener() {
                @
                Override
                public void onClick(View v) {
                    // The generator opens a second dialog owned by a ShareController whose
                    // callback is this activity, with a ShareDialog as its content and the
                    // controller as its dismiss listener.
                    ShareController shareController = new ShareController(Main.this);
                    shareController.callback = Main.this;

                    ShareDialog shareDialog = new ShareDialog(shareController.context);
                    shareDialog.setDismissListener(shareController);

                    AlertDialog.Builder builder = new AlertDialog.Builder(shareController.context);
                    shareController.dialog = builder.create();
                    shareController.dialog.setTitle(shareController.context.getString(R.string.app));
                    shareController.dialog.setView(shareDialog);

                    shareController.dialog.setOnCancelListener(new DialogCancelListener(shareController));
                    shareController.dialog.show();
                }
            });

        saveButton.setOnClickListener(new View.OnClickListener() {
                @
                Override
                public void onClick(View v) {
                    String tweakNameStr = tweakName.getText().toString();
                    // A non-empty tweak name is required in every mode; otherwise only a message
                    // is shown and the dialog stays open.
                    if (!tweakNameStr.isEmpty()) {
                        int modeIndex = tweakMode.getSelectedItemPosition();
                        if (modeIndex == 0) {
                            String payload = payloadEdit.getText().toString();
                            String proxy = proxyEdit.getText().toString();
                            String proxyPort = proxyPortEdit.getText().toString();

                            // Payload is always required, while proxy and port are required only
                            // when the default-proxy switch is off.
                            if (payload.isEmpty() || (proxy.isEmpty() && !defaultProxySwitch.isChecked()) || (proxyPort.isEmpty() && !defaultProxySwitch.isChecked())) {
                                showMessage(decode(-992532109324L));

                            } else {
                                JSONObject networkJson = new JSONObject();
                                try {
                                    networkJson.put(decode(-1117086160908L), tweakNameStr);
                                    networkJson.put(decode(-1138560997388L), payload);
                                    // Besides the form values, fixed values fill the remaining
                                    // network fields, so loadNetworks later finds all nine keys it
                                    // reads.
                                    networkJson.put(decode(-1172920735756L), decode(-1190100604940L));

                                    if (defaultProxySwitch.isChecked()) {
                                        networkJson.put(decode(-1271704983564L), decode(-1306064721932L));
                                        networkJson.put(decode(-1310359689228L), decode(-1353309362188L));
                                    } else {
                                        networkJson.put(decode(-1194395572236L), proxy);
                                        networkJson.put(decode(-1228755310604L), proxyPort);
                                    }
                                    networkJson.put(decode(-1374784198668L), decode(-1409143937036L));
                                    networkJson.put(decode(-1413438904332L), decode(-1447798642700L));
                                    networkJson.put(decode(-1452093609996L), decode(-1482158381068L));

                                    // The type field is set from the current mode, so the new
                                    // entry passes the filter of the list that is reloaded just
                                    // after.
                                    if (prefs.isMode1()) {
                                        networkJson.put(decode(-1507928184844L), decode(-1529403021324L));
                                    } else {
                                        networkJson.put(decode(-1555172825100L), decode(-1576647661580L));
                                    }
                                    JSONObject config = config();
                                    // The entry is appended to an array in the JSON returned by
                                    // config(), and the whole object is then written to a file in
                                    // the app's files directory, indented two spaces.
                                    config.getJSONArray(decode(-1602417465356L)).put(networkJson);
                                    File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + decode(-1641072171020L));
                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(config.toString(2).getBytes());
									fos.flush();
                                    fos.close();
                                    showMessage(decode(-1701201713164L));
                                    alertDialog.dismiss();
                                    if (prefs.isMode1()) {
                                        loadServers(decode(-1812870862860L));
                                        loadNetworks(decode(-1838640666636L));
                                    } else {
                                        loadServers(decode(-1864410470412L));
                                        loadNetworks(decode(-1890180274188L));
                                    }
									// Every row whose name matches gets setSelection, so with
									// duplicate names the last match ends up selected.
									for (int j = 0; j < networkList.size(); j++) {
										if (tweakNameStr.equals(networkList.get(j).getString(decode(-1915950077964L)))) {
                                            networkSpinner.setSelection(j);

										}

									}
                                } catch (Exception e) {
                                    showMessage(decode(-1937424914444L) + e.getMessage());
                                }
                            }
                        } else if (modeIndex == 1) {
                            // In this mode the payload field is the only input besides the name,
                            // and its text is stored under its own key next to fixed values for
                            // the other fields.
                            String username = payloadEdit.getText().toString();
                            // The name check repeats the outer one, so in practice only the
                            // payload text can make this branch show its message.
                            if (tweakNameStr.isEmpty() || username.isEmpty()) {
                                showMessage(decode(-2014734325772L));
                            } else {
                                try {
                                    JSONObject networkJson = new JSONObject();
                                    networkJson.put(decode(-2139288377356L), tweakNameStr);
                                    networkJson.put(decode(-2160763213836L), decode(-2195122952204L));
                                    networkJson.put(decode(-2199417919500L), username);
                                    networkJson.put(decode(-2216597788684L), decode(-2250957527052L));
                                    networkJson.put(decode(-2255252494348L), decode(-2298202167308L));
                                    networkJson.put(decode(-2302497134604L), decode(-2336856872972L));
                                    networkJson.put(decode(-2341151840268L), decode(-2375511578636L));
                                    networkJson.put(decode(-2379806545932L), decode(-2409871317004L));

                                    if (prefs.isMode1()) {
                                        networkJson.put(decode(-2427051186188L), decode(-2448526022668L));
                                    } else {
                                        networkJson.put(decode(-2474295826444L), decode(-2495770662924L));
                                    }
                                    JSONObject config = config();
                                    config.getJSONArray(decode(-2521540466700L)).put(networkJson);
                                    File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + decode(-2560195172364L));
                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(config.toString(2).getBytes());
									fos.flush();
                                    fos.close();
                                    showMessage(decode(-2620324714508L));
                                    alertDialog.dismiss();
                                    if (prefs.isMode1()) {
                                        loadServers(decode(-2731993864204L));
                                        loadNetworks(decode(-2757763667980L));
                                    } else {
                                        loadServers(decode(-2783533471756L));
                                        loadNetworks(decode(-2809303275532L));
                                    }
                                    for (int j = 0; j < networkList.size(); j++) {
                                        if (tweakNameStr.equals(networkList.get(j).getString(decode(-2835073079308L)))) {
                                            networkSpinner.setSelection(j);
                                        }
                                    }
                                } catch (Exception e) {
                                    showMessage(decode(-2856547915788L) + e.getMessage());
                                }
                            }
                        } else {
                            // The third mode also requires SNI, on top of the payload and the
                            // proxy rule of mode 0.
                            String sniStr = sniEdit.getText().toString();
                            String payloadStr = payloadEdit.getText().toString();
                            String proxyStr = proxyEdit.getText().toString();
                            String proxyPortStr = proxyPortEdit.getText().toString();

                            if (payloadStr.isEmpty() || (proxyStr.isEmpty() && !defaultProxySwitch.isChecked()) || (proxyPortStr.isEmpty() && !defaultProxySwitch.isChecked()) || sniStr.isEmpty()) {
                                showMessage(decode(-2933857327116L));

                            } else {
                                JSONObject networkItem = new JSONObject();
                                try {
                                    networkItem.put(decode(-3058411378700L), tweakNameStr);
                                    networkItem.put(decode(-3079886215180L), payloadStr);
                                    networkItem.put(decode(-3114245953548L), sniStr);

                                    if (defaultProxySwitch.isChecked()) {
                                        networkItem.put(decode(-3208735234060L), decode(-3243094972428L));
                                        networkItem.put(decode(-3247389939724L), decode(-3290339612684L));
                                    } else {
                                        networkItem.put(decode(-3131425822732L), proxyStr);
                                        networkItem.put(decode(-3165785561100L), proxyPortStr);
                                    }
                                    networkItem.put(decode(-3307519481868L), decode(-3341879220236L));
                                    networkItem.put(decode(-3346174187532L), decode(-3380533925900L));
                                    networkItem.put(decode(-3384828893196L), decode(-3414893664268L));

                                    if (prefs.isMode1()) {
                                        networkItem.put(decode(-3453548369932L), decode(-3475023206412L));
                                    } else {
                                        networkItem.put(decode(-3500793010188L), decode(-3522267846668L));
                                    }
                                    JSONObject config = config();
                                    config.getJSONArray(decode(-3548037650444L)).put(networkItem);
                                    File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + decode(-3586692356108L));
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // Unlike the first two modes, the updated config is encrypted
                                    // before writing, using the same derived key for both key
                                    // arguments of CryptoUtil.encrypt.
                                    String privateData = config.toString(2);
                                    String key = null;
                                    try {
                                        // The key comes from NetworkUtil.deriveKey applied to the
                                        // decoded constant with its first three characters
                                        // dropped.
                                        key = NetworkUtil.deriveKey(NetworkUtil.decodeString("X7fjk+kodopip96CRk3uz4ywLqQQhB4JnvFQDFTuGPbDi3ve4n7p8ixXf4N94Z4sN36oVXtYrwqOnbtz4JGDtDmmqz9r5OITfBBqOTBiBAcxYMplHFU6ISbS5SijHPAz3bQgeV0FLi1airYcXEpP6dRuzrqWpWSqRc1NlflDwNUo0yWgz6NwUVirSVxvqRJeIGtvp2KnCusohQ+QGz1WaIgEV5SJJiplI4eUVv8n6uFuRx9zYOQgWk99Dqb7NBOHnP7PkbPl4JjTAC4AYKCyGg==").substring(3));
                                    } catch (UnsupportedEncodingException ignored) {}

                                    String encryptedConfig;
                                    try {
										// If encryption throws, encryptedConfig is set to an empty
										// string and the file, already truncated by the stream
										// above, ends up with no content.
										encryptedConfig = CryptoUtil.encrypt(key, key, privateData);
                                    } catch (Exception e) {
                                        encryptedConfig = "";
                                    }
                                    fos.write(encryptedConfig.getBytes());
									fos.flush();
                                    fos.close();
                                    // After the write the dialog closes and the lists are reloaded
                                    // for the current mode, so the new entry can be found and
                                    // selected by name.
                                    showMessage(decode(-3642526930956L));
                                    alertDialog.dismiss();
                                    if (prefs.isMode1()) {
                                        loadServers(decode(-3754196080652L));
                                        loadNetworks(decode(-3779965884428L));
                                    } else {
                                        loadServers(decode(-3805735688204L));
                                        loadNetworks(decode(-3831505491980L));
                                    }
                                    for (int j = 0; j < networkList.size(); j++) {
                                        if (tweakNameStr.equals(networkList.get(j).getString(decode(-3857275295756L)))) {
                                            networkSpinner.setSelection(j);
                                        }
                                    }
                                } catch (Exception e) {
                                    showMessage(decode(-3878750132236L) + e.getMessage());
                                }
                            }

                        }
                    } else {
                        showMessage(decode(-902337796108L));

                    }
                }
            });

        alertDialog.show();
    }

    /**
     * Offers three choices: end the process, dismiss, or start an activity from a fixed action and
     * category in a new task.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(decode(-10647618590732L));

        builder.setPositiveButton(decode(-10789352511500L), new DialogInterface.OnClickListener() {
                @
                Override
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit ends the whole process, including any service still running in
                    // it.
                    System.exit(0);
                    finish();
                }
            });

        builder.setNegativeButton(decode(-10810827347980L), new DialogInterface.OnClickListener() {
                @
                Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });

        builder.setNeutralButton(decode(-10840892119052L), new DialogInterface.OnClickListener() {
                @
                Override
                public void onClick(DialogInterface dialog,
                                    int which) {

                    Intent intent = new Intent(decode(-11205964339212L));
                    intent.addCategory(decode(-11321928456204L));
                    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task instead of stacking
                    // it on this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });

        builder.show();
    }

    /**
     * Asks for confirmation, then calls ActivityManager.clearApplicationUserData, which wipes this
     * app's stored data and ends its process; exceptions are only printed.
     */
    public final void showClearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        builder.setIcon(R.drawable.ic_app_icon);

        builder.setTitle(decode(-10879546824716L));

        builder.setMessage(decode(-10982626039820L));

        builder.setPositiveButton(decode(-11175899568140L), new DialogInterface.OnClickListener() {

                @
                Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    try {

                        ((ActivityManager) getSystemService(decode(-228027930636L)))
                        .clearApplicationUserData();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });

        builder.setNegativeButton(decode(-11193079437324L), null);

        builder.show();
    }

    /**
     * refreshStatus passes false for every state except 5, so selections and credentials cannot
     * change while a tunnel is being set up or running.
     */
    public final void setControlsEnabled(
                                    boolean enable) {
        networkSpinner.setEnabled(enable);
        profileSpinner.setEnabled(enable);
        modeSpinner.setEnabled(enable);
        usernameEdit.setEnabled(enable);
        passwordEdit.setEnabled(enable);
        mode1Radio.setEnabled(enable);
        mode2Radio.setEnabled(enable);
    }
}
