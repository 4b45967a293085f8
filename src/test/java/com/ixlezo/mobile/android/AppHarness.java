package com.ixlezo.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.view.housekeeping.LaunchActivity;
import com.ixlezo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way its host does: the stub backend in-process, every server type of the app pointed at it,
 * activities started from the launcher and followed to the one on top, the looper and the network let settle.
 */
public final class AppHarness {

    private static StubServer sServer;
    private static JsonObject sSeed;
    private static int sAccounts;

    /** The activities started so far, the one on top last. */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The last intent that went to another app (a picker, the browser, the store), which answer() answers. */
    public Intent outside;

    /** Starts the stub server once per JVM and points each server type of the app at it. */
    public AppHarness() {
        try {
            if (sServer == null) {
                sServer = new StubServer();
                sServer.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance(context);
        // The session is a process singleton; each test starts signed out.
        if (session.getCurrentUser() != null) {
            session.setCurrentUser(null);
            // What signing out sends is answered in this test: a later one never gets it (the looper is reset).
            settle();
        }
        Environment environment = session.getEnvironment();
        for (Server.Type type : Server.Type.values()) {
            environment.addServer(new Server(type, Uri.parse(sServer.urlFor(type.name()))));
        }
    }

    public static StubServer server() {
        return sServer;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A record of the stub server's seed data, e.g. seed("users", "username", "ana"). */
    public static JsonObject seed(String list, String key, String value) {
        if (sSeed == null) {
            sSeed = JsonParser.parseReader(new InputStreamReader(AppHarness.class.getResourceAsStream("/seed.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement element : sSeed.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No " + list + " with " + key + "=" + value);
    }

    /** Signs a seeded user in through the app's own login request, as the sign-in screen does. */
    public User signIn(String username) {
        String password = seed("users", "username", username).get("password").getAsString();
        return signedIn(ask(l -> UserRequest.newLoginRequest(context(), username, password, l, null)), username);
    }

    /**
     * Registers a new account (a fresh e-mail address made from the names) through the app's own request and signs
     * it in, for tests that change an account's data.
     */
    public User signUp(String firstName, String lastName, String password) {
        String email = (firstName + "." + lastName + "." + (++sAccounts) + "@fernhaven.example").toLowerCase();
        return signedIn(ask(l -> UserRequest.newRegisterRequest(context(), "", password, firstName, lastName, email,
                null, null, null, null, l, null)), email);
    }

    private static User signedIn(User user, String name) {
        assertNotNull("sign-in of " + name + " failed", user);
        SessionManager.getInstance(context()).setCurrentUser(user);
        settle();
        return user;
    }

    /** As a new process finds it: the signed-in user only in the stored token. */
    public void forgetCurrentUser() {
        try {
            java.lang.reflect.Field user = SessionManager.class.getDeclaredField("mCurrentUser");
            user.setAccessible(true);
            user.set(SessionManager.getInstance(context()), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a request through the app's queue and waits for its answer. */
    public void request(Request<?> request) {
        VolleyManager.getInstance(context()).getRequestQueue().add(request);
        settle();
    }

    /** Starts the launcher, as the home screen or a link does, and follows to the activity on top. */
    public Activity launch(Uri link) {
        Intent intent = new Intent(context(), LaunchActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(link);
        }
        return start(intent);
    }

    /** Starts the activity the intent names and follows the activities it starts. */
    public Activity start(Intent intent) {
        open(intent);
        return follow();
    }

    private void open(Intent intent) {
        if (!started.isEmpty() && !top().isFinishing()) {
            started.get(started.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app settle and follows it: what an activity starts opens on top; when the top one finishes, its
     * result goes back to the one below, which resumes.
     */
    public Activity follow() {
        for (int i = 0; i < 50; i++) {
            settle();
            if (runServices()) {
                continue;
            }
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(context().getPackageName())) {
                open(next);
            } else if (next != null) {
                outside = next;
            } else if (top().isFinishing() && started.size() > 1) {
                back();
            } else {
                return top();
            }
        }
        throw new IllegalStateException("the app keeps starting activities");
    }

    /**
     * Runs the services the app started, as the device does: each gets its start command, and the work of an
     * IntentService is waited for. False when none was started.
     */
    private static boolean runServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
                if (service instanceof IntentService) {
                    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ran = true;
        }
        return ran;
    }

    private void back() {
        ActivityController<? extends Activity> finished = started.remove(started.size() - 1);
        Activity activity = finished.get();
        while (started.size() > 1 && top().isFinishing()) {
            started.remove(started.size() - 1).destroy();
        }
        try {
            shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        } catch (RuntimeException notForResult) {
            // It was started without asking for a result.
        }
        finished.pause().stop().destroy();
        started.get(started.size() - 1).restart().resume();
    }

    public Activity top() {
        return started.get(started.size() - 1).get();
    }

    /** Turns the screen: the top activity is made again, as on a rotation, and followed. */
    public Activity turn() {
        started.get(started.size() - 1).recreate();
        return follow();
    }

    /** Clicks a view of the top activity and follows what it starts. */
    public Activity click(int viewId) {
        View view = top().findViewById(viewId);
        assertNotNull("no view " + context().getResources().getResourceEntryName(viewId), view);
        view.performClick();
        return follow();
    }

    /** Types the text into the field with this id, in the dialog on top when one shows, else in the top activity. */
    public void type(int fieldId, String text) {
        View field = window().findViewById(fieldId);
        assertNotNull("no field " + context().getResources().getResourceEntryName(fieldId), field);
        ((TextView) field).setText(text);
        if (field instanceof EditText) {
            // Where typing leaves the cursor (setText puts it at the start).
            ((EditText) field).setSelection(text.length());
        }
    }

    /** Presses the keyboard's action key (the field's imeOptions action) on the field and follows. */
    public Activity pressAction(int fieldId) {
        TextView field = (TextView) window().findViewById(fieldId);
        assertNotNull("no field " + context().getResources().getResourceEntryName(fieldId), field);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        return follow();
    }

    /**
     * Clicks what shows this text (a button, a list row, a menu or sheet item), in the dialog on top when one
     * shows, else in the top activity, and follows what it starts.
     */
    public Activity clickText(String text) {
        View view = find(window(), text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return follow();
    }

    /** Presses the options menu item of the top activity, which must be enabled, and follows what it starts. */
    public Activity menu(int itemId) {
        Menu options = shadowOf(top()).getOptionsMenu();
        MenuItem item = options == null ? null : options.findItem(itemId);
        assertTrue("menu item disabled", item == null || item.isEnabled());
        shadowOf(top()).clickMenuItem(itemId);
        return follow();
    }

    /** Picks the item with this title in the popup menu shown last (an overflow menu) and follows. */
    public Activity clickPopupItem(String title) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        ListView list = (ListView) content;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return follow();
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** Presses back on the top activity and follows. */
    public Activity pressBack() {
        top().onBackPressed();
        return follow();
    }

    /** Touches the map where the place shows, as a finger does (held for a long press), and follows. */
    public Activity touchMap(MapView map, LonLat place, boolean longPress) {
        PointF point = map.project(place);
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? ViewConfiguration.getLongPressTimeout() : 50));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        return follow();
    }

    /** Sends the request made with the given listener and gives back its answer, null on an error. */
    public <T> T ask(Function<Response.Listener<T>, Request<?>> request) {
        final List<T> answer = new ArrayList<>();
        request(request.apply(answer::add));
        return answer.isEmpty() ? null : answer.get(0);
    }

    /** Answers the last request that went to another app (a picker, the camera) and follows. */
    public Activity answer(int resultCode, Intent data) {
        assertNotNull("nothing asked another app", outside);
        shadowOf(top()).receiveResult(outside, resultCode, data);
        outside = null;
        return follow();
    }

    /** The device's GPS gets a fresh fix here, as the location service tells the app. */
    public static void locate(double lon, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Puts a gallery app on the device, which image picks go to, and a photo in it; answer() hands back its Uri,
     * the media store's, as a gallery does.
     */
    public static Uri galleryPhoto() throws IOException {
        install(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "org.example.gallery.PickActivity");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2e7d32);
        png(photo, GalleryMedia.photo());
        Robolectric.setupContentProvider(GalleryMedia.class, "media");
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    }

    /** Puts an app on the device whose activity (a full class name) the intent goes to. */
    public static void install(Intent intent, String activity) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = activity;
        app.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The device's media store, as far as the gallery's photo goes: the file its _data column names, and its bytes. */
    public static class GalleryMedia extends ContentProvider {

        static File photo() {
            return new File(context().getCacheDir(), "gallery-photo.png");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? photo().getPath() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo(), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /** The scan the framework asks for before a file goes to the camera: the file's own Uri comes back. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    private View window() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, with the app's clock moving, until it is idle and no request is in flight. */
    public static void settle() {
        RequestQueue queue = VolleyManager.getInstance(context()).getRequestQueue();
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final int[] inFlight = new int[1];
            // A filter that cancels nothing counts the requests the queue still holds.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    inFlight[0]++;
                    return false;
                }
            });
            quiet = inFlight[0] == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            // Also between quiet rounds: what the app's own threads do (e.g. reading the Google account) posts back then.
            if (quiet < 3) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The texts shown on top: in the dialog on top when one shows, else on the top activity's screen. */
    public List<String> shown() {
        return texts(window());
    }

    /** The texts shown on the activity's screen, in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in this view (e.g. one page of a pager), in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/&lt;name&gt;.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return png(bitmap, new File("target", name + ".png"));
    }

    /** Writes the bitmap into the file as a PNG. */
    private static File png(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
